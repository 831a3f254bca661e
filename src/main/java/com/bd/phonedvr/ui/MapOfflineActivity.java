/*
 * Shows a map screen for managing offline map data. It picks one of two map kits by UI language,
 * embeds that kit's view in the layout and marks the current location on it. When the Baidu kit is
 * active, typed text fills one list with matching cities, and a second list shows the kit's
 * downloaded or updatable entries; each row's buttons send download, update or delete requests
 * back to the active offline kit. The active pair lives in mMapKit and mMapOfflineKit, which every
 * helper reads, so a choose method must run before addContainer. Location fixes from App arrive
 * through a callback that is registered in onCreate and cleared in onDestroy.
 */
package com.bd.phonedvr.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.dvrkit.DvrManager;
import com.bd.phonedvr.App;
import com.bd.phonedvr.LanguageUtil;
import com.bd.phonedvr.R;
import com.bd.phonedvr.databinding.ActivityMapOfflineBinding;
import com.bd.phonedvr.databinding.ItemMapOfflineEntityBinding;
import com.bd.phonedvr.ui.base.BaseActivity;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import git.my.lib.util.ConvertUtil;
import git.my.map.IMapKit;
import git.my.map.IMapOfflineKit;
import git.my.map.MapLocation;
import git.my.map.MapManager;
import git.my.map.MapOfflineEntity;
import git.my.map.OnMapLocationCallback;

import java.util.ArrayList;
import java.util.List;

public class MapOfflineActivity extends BaseActivity {

    /**
     * Both kits are created lazily by the choose methods and destroyed in releaseMapKit; mMapKit
     * only aliases one of them, and the code tells which is active by reference comparison (==)
     * rather than by type.
     */
    private IMapKit mGoogleMapKit;
    private IMapKit mBaiduMapKit;
    private IMapKit mMapKit; // 当前正在使用的地图

    /**
     * Same lazy pattern as the map kits; mMapOfflineKit aliases whichever offline kit belongs to
     * the active map kit.
     */
    private IMapOfflineKit mGoogleOfflineKit;
    private IMapOfflineKit mBaiduOfflineKit;
    private IMapOfflineKit mMapOfflineKit; // 当前正在使用的离线地图

    /**
     * Non-null only while the kit's view is attached to mapViewContainer; addContainer does its
     * work only when this is null, which keeps the view from being added twice.
     */
    private ViewGroup mContainer; // 当前地图的容器

    private ActivityMapOfflineBinding binding;

    /**
     * Kept so addContainer can hand the saved state to mMapKit.onCreate when the kit has no
     * container yet.
     */
    private Bundle mapSavedInstanceState;
    /**
     * One callback instance is registered on both offline kits, so it has to tell them apart.
     */
    private IMapOfflineKit.Callback mMapOfflineKitCallback = new IMapOfflineKit.Callback() {
        @Override
        public void onUpdated(IMapOfflineKit kit) {
            // Reference check drops updates from the inactive kit, so they never overwrite the
            // update list with the other kit's entries.
            if (mMapOfflineKit == kit) {
                initUpdateOfflineMap();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapSavedInstanceState = savedInstanceState;

        binding = ActivityMapOfflineBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolBar);
        ActionBar ab = getSupportActionBar();
        ab.setDefaultDisplayHomeAsUpEnabled(true);

        binding.toolBar.setNavigationOnClickListener(view -> {
            finish();
        });

        binding.editTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so it clears the results
                // instead of searching for spaces.
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    clearSearchOfflineMap();
                } else {
                    initSearchOfflineMap(input);
                }
            }
        });

        binding.editTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = binding.editTextInput.getText();
                // Clears the field in place and empties the search list; nothing happens if the
                // field has no Editable.
                if (editable != null) {
                    editable.clear();
                    clearSearchOfflineMap();
                }
            }
        });

        // Each list gets its own InnerAdapter; the helper methods cast getAdapter() back to
        // InnerAdapter, so swapping in another adapter type would throw ClassCastException there.
        binding.searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.searchRecyclerView.setAdapter(new InnerAdapter());

        binding.updateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.updateRecyclerView.setAdapter(new InnerAdapter());

        // The kit choice is made once here and is not changed anywhere else; addContainer must
        // follow because it reads mMapKit to decide layout and which view to attach.
        if (LanguageUtil.isChinese()) {
            chooseBaiduMap();
        } else {
            chooseGoogleMap();
        }
        addContainer();

        // Runs 2000 ms after creation, after addContainer has attached the map; it uses
        // App.mLocation when known (star set to -1), otherwise fixed fallback coordinates with
        // star left at its default.
        binding.getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLocation location = new MapLocation();
                if (App.mLocation != null) {
                    location.longitude = App.mLocation.getLongitude();
                    location.latitude = App.mLocation.getLatitude();
                    location.star = -1;
                } else {
                    location.longitude = 114.1000;
                    location.latitude = 22.2000;
                }
                if (mMapKit != null) {
                    mMapKit.mark(location);
                    // Zoom limits 20.5/10.5 are applied only on the Google kit and are set again
                    // after each mark, as the location callback below also does.
                    if (mMapKit == mGoogleMapKit) {
                        mMapKit.setMaxAndMinZoom(20.5f, 10.5f);
                    }
                }
            }
        }, 2000);

        // The prompt appears only when DvrManager reports a connected DVR and this screen is not
        // already showing one; confirming opens the system Wi-Fi settings, and any exception from
        // launching it is swallowed.
        if (DvrManager.getInstance().getDvr().isConnected() && (mDialog == null || !mDialog.isShow())) {
            mDialog = MessageDialog.build()
                    .setTheme(DialogX.THEME.LIGHT)
                    .setTitle(R.string.offline_map_promp_baidu)
                    .setCancelable(true)
                    .setOkButton(R.string.app_common_confirm, new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            try {
                                safeStartActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            } catch (Exception e) {
                            }
                            return false;
                        }
                    })
                    .setCancelButton(R.string.app_common_cancel)
                    .show();
        }

        // App holds this callback in a static field, which is why onDestroy resets it to null.
        App.mMyLocationCallback = mMyLocationCallback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the active kit receives lifecycle calls; the other kit, if it was ever created, is
        // not resumed or paused.
        if (mMapKit != null) {
            mMapKit.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapKit != null) {
            mMapKit.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.mMyLocationCallback = null; // onCreate 中设置了 mMyLocationCallback，关闭时清掉
        releaseMapKit();
    }

    /**
     * Reuses kits from an earlier call; the offline callback is attached only when the offline kit
     * is first obtained, so it is registered once per kit instance.
     */
    private void chooseBaiduMap() {
        if (mBaiduMapKit == null) {
            mBaiduMapKit = MapManager.getInstance().getBaiduMapKit(this);
        }
        mMapKit = mBaiduMapKit;
        if (mBaiduOfflineKit == null) {
            mBaiduOfflineKit = MapManager.getInstance().getBaiduMapOfflineKit(this);
            mBaiduOfflineKit.setCallback(mMapOfflineKitCallback);
        }
        mMapOfflineKit = mBaiduOfflineKit;
    }

    private void chooseGoogleMap() {
        if (mGoogleMapKit == null) {
            mGoogleMapKit = MapManager.getInstance().getGoogleMapKit(this);
        }
        mMapKit = mGoogleMapKit;
        if (mGoogleOfflineKit == null) {
            mGoogleOfflineKit = MapManager.getInstance().getGoogleMapOfflineKit(this);
            mGoogleOfflineKit.setCallback(mMapOfflineKitCallback);
        }
        mMapOfflineKit = mGoogleOfflineKit;
    }

    /**
     * Shows or hides the search box and both lists by which kit is active, and for the Google kit
     * stretches mapViewContainer to MATCH_PARENT height, so the map fills the screen.
     */
    private void addContainer() {
        if (mMapKit == mBaiduMapKit) {
            binding.tools.setVisibility(View.VISIBLE); // 百度地图才使用搜索和离线列表，谷歌地图就没有
            binding.searchRecyclerView.setVisibility(View.VISIBLE);
            binding.updateRecyclerView.setVisibility(View.VISIBLE);
        } else if (mMapKit == mGoogleMapKit) {
            binding.tools.setVisibility(View.GONE); // 百度地图才使用搜索和离线列表，谷歌地图就没有
            binding.searchRecyclerView.setVisibility(View.GONE);
            binding.updateRecyclerView.setVisibility(View.GONE);

            // 谷歌地图全屏显示
            ViewGroup.LayoutParams params = binding.mapViewContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            binding.mapViewContainer.setLayoutParams(params);
        }

        // The kit's onCreate is called only when it has no container yet, so an already-created
        // kit view is reused rather than rebuilt.
        if (mContainer == null) {
            if (mMapKit != null && mMapKit.isAvailable()) {
                ViewGroup container = mMapKit.getContainer();
                if (container == null) {
                    mMapKit.onCreate(this, mapSavedInstanceState);
                    container = mMapKit.getContainer();
                }
                if (container != null) {
                    mContainer = container;

                    binding.mapViewContainer.addView(mContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    //  Activity 激活时，能将地图容器显示地图
                    mMapKit.onResume();
                }
            }

            // 重置离线地图显示
            clearSearchOfflineMap();
            clearUpdateOfflineMap();
            initUpdateOfflineMap();
        }
    }

    /**
     * Reverses addContainer: it pauses the kit only if the kit still has a container, then
     * detaches the view and empties both lists; with no attached container it does nothing.
     */
    private void removeContainer() {
        if (mContainer != null) {
            if (mMapKit != null && mMapKit.getContainer() != null) {
                mMapKit.onPause();
            }
            binding.mapViewContainer.removeView(mContainer);
            mContainer = null;

            clearSearchOfflineMap();
            clearUpdateOfflineMap();
        }
    }

    /**
     * mMapKit is nulled first, so the location callback and the lifecycle methods skip it from
     * then on; detaching the callbacks stops later onUpdated calls from reaching this activity.
     */
    private void releaseMapKit() {
        mMapKit = null;
        if (mGoogleMapKit != null) {
            mGoogleMapKit.onDestroy();
            mGoogleMapKit = null;
        }

        if (mBaiduMapKit != null) {
            mBaiduMapKit.onDestroy();
            mBaiduMapKit = null;
        }

        if (mGoogleOfflineKit != null) {
            mGoogleOfflineKit.setCallback(null);
            mGoogleOfflineKit = null;
        }

        if (mBaiduOfflineKit != null) {
            mBaiduOfflineKit.setCallback(null);
            mBaiduOfflineKit = null;
        }
    }

    /**
     * Fills the search list with matches; a null result reaches setData and empties the list. When
     * there is at least one match whose geo is set, it narrows the zoom to 18/12 and marks only
     * the first entity's position.
     */
    private void initSearchOfflineMap(String s) {
        if (mMapOfflineKit != null && mMapOfflineKit.isAvailable()) {
            List<MapOfflineEntity> list = mMapOfflineKit.searchMapOfflineEntities(s);
            InnerAdapter adapter = (InnerAdapter) binding.searchRecyclerView.getAdapter();
            adapter.setData(list);
            if (list != null && !list.isEmpty()) {
                MapOfflineEntity entity = list.get(0);
                if (mMapKit != null && entity.geo != null) {
                    mMapKit.setMaxAndMinZoom(18f, 12f); // 放大地图
                    mMapKit.setMarkerIcon(git.my.map.R.drawable.marker_point);
                    mMapKit.mark(entity.geo);
                }
            }
        }
    }

    private void clearSearchOfflineMap() {
        InnerAdapter adapter = (InnerAdapter) binding.searchRecyclerView.getAdapter();
        adapter.clear();
    }


    /**
     * Called from addContainer and from each onUpdated of the active offline kit, so the list
     * always mirrors the kit's latest entries.
     */
    private void initUpdateOfflineMap() {
        if (mMapOfflineKit != null && mMapOfflineKit.isAvailable()) {
            List<MapOfflineEntity> list = mMapOfflineKit.updateMapOfflineEntities();
            InnerAdapter adapter = (InnerAdapter) binding.updateRecyclerView.getAdapter();
            adapter.setData(list);
        }
    }

    private void clearUpdateOfflineMap() {
        InnerAdapter adapter = (InnerAdapter) binding.updateRecyclerView.getAdapter();
        adapter.clear();
    }


    /**
     * Holds its own list; setData copies entries in, so later changes to the kit's lists reach the
     * screen only through another setData call.
     */
    private class InnerAdapter extends RecyclerView.Adapter<InnerAdapter.ViewHolder> {
        private ArrayList<MapOfflineEntity> list = new ArrayList<>();

        private class ViewHolder extends RecyclerView.ViewHolder {

            private final ItemMapOfflineEntityBinding binding;

            public ViewHolder(ItemMapOfflineEntityBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }

        private void setData(List<MapOfflineEntity> list) {
            this.list.clear();
            if (list != null) {
                this.list.addAll(list);
            }
            // 通知数据发生变化
            notifyDataSetChanged();
        }

        private void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Looks the entity up with indexOf, so it relies on MapOfflineEntity's equals; removing it
         * also rebinds the rows from that position onward so their bound positions match the
         * shortened list.
         */
        private void remove(MapOfflineEntity entity) {
            int position = list.indexOf(entity);
            if (position != -1) {
                list.remove(position);
                // 通知数据发生变化
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, list.size());
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the root loses its XML layout params; the next lines
            // give each row full width and wrapped height.
            ItemMapOfflineEntityBinding binding = ItemMapOfflineEntityBinding.inflate(inflater);
            ViewHolder h = new ViewHolder(binding);
            h.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return h;
        }

        @Override
        public void onBindViewHolder(ViewHolder h, int position) {
            MapOfflineEntity entity = list.get(position);
            h.binding.cityName.setText(entity.cityName);
            // The row mode is chosen per entity, not per list: any entity with a non-zero dataSize
            // renders as a downloadable search result, and one with zero renders as a downloaded
            // entry, whichever list it sits in.
            if (entity.dataSize != 0) { // 搜索列表
                h.binding.citySize.setText(ConvertUtil.byte2FitMemorySize(entity.dataSize, 2));
                h.binding.cityUpdate.setVisibility(View.GONE);
                h.binding.cityCtrl.setImageResource(R.drawable.map_offline_download_selector);
                h.binding.cityCtrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMapOfflineKit != null) {
                            // Only asks the kit to start a download; this adapter's data is not
                            // changed here.
                            mMapOfflineKit.addMapOfflineEntity(entity);
                        }
                    }
                });
            } else { // 下载和更新列表
                h.binding.citySize.setText(ConvertUtil.byte2FitMemorySize(entity.size, 2));
                // Progress is truncated to an integer; for example, size 30 MB with serverSize 120
                // MB gives 30*100/120 = 25%.
                h.binding.cityPercent.setText((int) (entity.size * 100f / entity.serverSize) + "%");
                // The update button appears only when the local size equals the server size and
                // the entity is flagged for update; a partial download shows no update button.
                if (entity.size == entity.serverSize) {
                    if (entity.update) {
                        h.binding.cityUpdate.setVisibility(View.VISIBLE);
                        h.binding.cityUpdate.setImageResource(R.drawable.common_update_selector);
                        h.binding.cityUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mMapOfflineKit != null) {
                                    mMapOfflineKit.updateMapOfflineEntity(entity);
                                }
                            }
                        });
                    } else {
                        h.binding.cityUpdate.setVisibility(View.GONE);
                    }
                } else {
                    h.binding.cityUpdate.setVisibility(View.GONE); // 未下载完成
                }
                // Every downloaded or partial entry gets a delete button that asks for
                // confirmation, showing the city name, first.
                h.binding.cityCtrl.setImageResource(R.drawable.common_delete_selector);
                h.binding.cityCtrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.build()
                                .setTheme(DialogX.THEME.LIGHT)
                                .setTitle(R.string.tab_btn_delete)
                                .setMessage(entity.cityName)
                                .setCancelable(true)
                                .setOkButton(R.string.app_common_confirm, new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        if (mMapOfflineKit != null) {
                                            // The entry is removed from the kit and also locally
                                            // from this adapter, so the row disappears right away;
                                            // if mMapOfflineKit is null neither happens.
                                            mMapOfflineKit.removeMapOfflineEntity(entity);
                                            remove(entity);
                                        }
                                        return false;
                                    }
                                })
                                .setCancelButton(R.string.app_common_cancel)
                                .show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Each fix from App re-marks the map with star -1 and, on the Google kit, reapplies the
     * 20.5/10.5 zoom limits; fixes arriving after releaseMapKit are ignored because mMapKit is
     * null.
     */
    private App.MyLocationCallback mMyLocationCallback = new App.MyLocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (mMapKit != null) {
                MapLocation l = new MapLocation();
                l.longitude = location.getLongitude();
                l.latitude = location.getLatitude();
                l.star = -1;
                mMapKit.mark(l);
                if (mMapKit == mGoogleMapKit) {
                    mMapKit.setMaxAndMinZoom(20.5f, 10.5f);
                }
            }
        }
    };

    /**
     * Tracks the connection prompt so onCreate can tell whether one is already showing.
     */
    private MessageDialog mDialog = null;
    private OnMapLocationCallback mOnMapLocationCallback = new OnMapLocationCallback() {
        @Override
        public void onMapLocation(IMapKit map, MapLocation location) {

        }
    };
}
