package com.bd.phonedvr;

public final class R {
  private R() {}

  public static final class anim {
    public static int slide_in_left = 2130772033;

    public static int slide_in_right = 2130772034;

    public static int slide_out_left = 2130772035;

    public static int slide_out_right = 2130772036;

    private anim() {}
  }

  public static final class array {
    public static int language_keys = 2130903040;

    public static int language_labels = 2130903041;

    private array() {}
  }

  public static final class attr {
    public static int UILoadingViewStyle = 2130968581;

    public static int UIProgressBarStyle = 2130968582;

    public static int ui_background_color = 2130969938;

    public static int ui_loading_view_size = 2130969960;

    public static int ui_max_value = 2130969961;

    public static int ui_progress_color = 2130969963;

    public static int ui_sb_background = 2130969964;

    public static int ui_sb_border_width = 2130969965;

    public static int ui_sb_button_color = 2130969966;

    public static int ui_sb_checked = 2130969967;

    public static int ui_sb_checked_color = 2130969968;

    public static int ui_sb_checkline_color = 2130969969;

    public static int ui_sb_checkline_width = 2130969970;

    public static int ui_sb_effect_duration = 2130969971;

    public static int ui_sb_enable_effect = 2130969972;

    public static int ui_sb_shadow_color = 2130969973;

    public static int ui_sb_shadow_effect = 2130969974;

    public static int ui_sb_shadow_offset = 2130969975;

    public static int ui_sb_shadow_radius = 2130969976;

    public static int ui_sb_show_indicator = 2130969977;

    public static int ui_sb_uncheck_color = 2130969978;

    public static int ui_sb_uncheckcircle_color = 2130969979;

    public static int ui_sb_uncheckcircle_radius = 2130969980;

    public static int ui_sb_uncheckcircle_width = 2130969981;

    public static int ui_stroke_round_cap = 2130969984;

    public static int ui_stroke_width = 2130969985;

    public static int ui_tab_layout_size = 2130969986;

    public static int ui_tool_bar_size = 2130969987;

    public static int ui_type = 2130969988;

    public static int ui_value = 2130969989;

    private attr() {}
  }

  public static final class color {
    public static int app_background_color = 2131099677;

    public static int app_bar_shadow_color = 2131099678;

    public static int app_color_white = 2131099679;

    public static int app_color_yellow = 2131099680;

    public static int app_content_color = 2131099681;

    public static int app_more_color = 2131099682;

    public static int app_theme_bg = 2131099683;

    public static int app_theme_color = 2131099684;

    public static int on_primary = 2131100481;

    public static int primary = 2131100482;

    public static int primary_variant = 2131100491;

    public static int ui_color_primary_variant = 2131100516;

    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 2131165265;

    public static int activity_vertical_margin = 2131165266;

    private dimen() {}
  }

  public static final class drawable {
    public static int brightness_bg = 2131230844;

    public static int checkbox_selector = 2131230869;

    public static int common_delete = 2131230872;

    public static int common_delete_pressed = 2131230873;

    public static int common_delete_selector = 2131230874;

    public static int common_update = 2131230894;

    public static int common_update_pressed = 2131230895;

    public static int common_update_selector = 2131230896;

    public static int content_round_bg = 2131230897;

    public static int custom_seekbar_progress = 2131230898;

    public static int custom_seekbar_thumb = 2131230899;

    public static int default_thumbnail = 2131230900;

    public static int divider = 2131230906;

    public static int edit_text_background = 2131230907;

    public static int edit_text_clear = 2131230908;

    public static int indicator = 2131230938;

    public static int launch_screen = 2131230940;

    public static int light = 2131230942;

    public static int map_offline_download = 2131230956;

    public static int map_offline_download_pressed = 2131230957;

    public static int map_offline_download_selector = 2131230958;

    public static int marker_custom = 2131230959;

    public static int marker_point = 2131230960;

    public static int more_item_normal = 2131230971;

    public static int more_item_pressed = 2131230972;

    public static int more_item_selector = 2131230973;

    public static int photo_btn_selector = 2131231027;

    public static int seekbar_progress_drawable = 2131231073;

    public static int tab_album_normal = 2131231074;

    public static int tab_album_selected = 2131231075;

    public static int tab_dvr_normal = 2131231076;

    public static int tab_dvr_selected = 2131231077;

    public static int tab_more_normal = 2131231078;

    public static int tab_more_selected = 2131231079;

    public static int tip_round_bg = 2131231087;

    public static int toast_view_bg = 2131231089;

    public static int trace_custom = 2131231092;

    public static int ui_dialog_bg = 2131231093;

    public static int video_btn_selector = 2131231098;

    public static int wechat_round_bg = 2131231099;

    private drawable() {}
  }

  public static final class id {
    public static int action_layout = 2131296318;

    public static int agree_btn = 2131296330;

    public static int altitude_tv = 2131296335;

    public static int app_icon = 2131296342;

    public static int app_name = 2131296343;

    public static int app_version = 2131296344;

    public static int audio_btn = 2131296348;

    public static int bar_btn = 2131296353;

    public static int bearing_iv = 2131296356;

    public static int bg_iv = 2131296360;

    public static int bottom_layout = 2131296365;

    public static int bottom_view = 2131296366;

    public static int brightness_layout = 2131296381;

    public static int cancel_btn = 2131296388;

    public static int center_view = 2131296396;

    public static int checkbox = 2131296400;

    public static int circle = 2131296404;

    public static int city_ctrl = 2131296406;

    public static int city_name = 2131296407;

    public static int city_percent = 2131296408;

    public static int city_size = 2131296409;

    public static int city_update = 2131296410;

    public static int close_btn = 2131296415;

    public static int company_layout = 2131296418;

    public static int connect_btn = 2131296441;

    public static int connect_lv = 2131296442;

    public static int connect_tv = 2131296443;

    public static int container = 2131296445;

    public static int content_tv = 2131296448;

    public static int content_view = 2131296449;

    public static int coordinate_view = 2131296452;

    public static int ctrl_layout = 2131296457;

    public static int datetime_label = 2131296464;

    public static int delete_btn = 2131296469;

    public static int disagree_btn = 2131296484;

    public static int download_btn = 2131296486;

    public static int download_map_view = 2131296487;

    public static int download_tip = 2131296488;

    public static int edit_text_clear = 2131296504;

    public static int edit_text_input = 2131296506;

    public static int empty_iv = 2131296509;

    public static int empty_layout = 2131296510;

    public static int full_audio_btn = 2131296535;

    public static int full_back_btn = 2131296536;

    public static int full_photo_btn = 2131296537;

    public static int full_video_btn = 2131296538;

    public static int full_video_photo_layout = 2131296539;

    public static int go_playback_layout = 2131296544;

    public static int go_settings_layout = 2131296545;

    public static int gps_signal_iv = 2131296547;

    public static int group_label = 2131296551;

    public static int help_label = 2131296563;

    public static int home_tab_album = 2131296568;

    public static int home_tab_dvr = 2131296569;

    public static int home_tab_more = 2131296570;

    public static int info_label = 2131296590;

    public static int language_context = 2131296601;

    public static int language_layout = 2131296602;

    public static int language_title = 2131296603;

    public static int layout_btn = 2131296605;

    public static int layout_preview = 2131296606;

    public static int layout_refresh = 2131296607;

    public static int layout_signal = 2131296608;

    public static int layout_ssid = 2131296609;

    public static int level_tv = 2131296613;

    public static int light_image_view = 2131296615;

    public static int loading_iv = 2131296623;

    public static int loading_layout = 2131296624;

    public static int loading_tip = 2131296625;

    public static int loading_tv = 2131296626;

    public static int local_btn = 2131296628;

    public static int lock_image_view = 2131296630;

    public static int logo_layout = 2131296668;

    public static int main_layout = 2131296671;

    public static int map_go_playback_layout = 2131296672;

    public static int map_go_settings_layout = 2131296673;

    public static int map_layout = 2131296674;

    public static int map_photo_btn = 2131296675;

    public static int map_video_btn = 2131296676;

    public static int map_view_container = 2131296677;

    public static int map_view_layout = 2131296678;

    public static int mark = 2131296679;

    public static int mobile_navigation = 2131296708;

    public static int mode_image_view = 2131296709;

    public static int more_about_us_layout = 2131296716;

    public static int more_app_settings_layout = 2131296717;

    public static int name_label = 2131296743;

    public static int nav_host_fragment_activity_main = 2131296745;

    public static int nav_view = 2131296747;

    public static int offline_map_layout = 2131296767;

    public static int one_test_btn = 2131296770;

    public static int orientation_btn = 2131296785;

    public static int passwd_tv = 2131296796;

    public static int photo_btn = 2131296802;

    public static int pp_btn = 2131296806;

    public static int preview_layout = 2131296808;

    public static int preview_limit_tv = 2131296809;

    public static int preview_seek_bar = 2131296810;

    public static int preview_switch_btn = 2131296811;

    public static int privacy_policy_click = 2131296812;

    public static int qr_code_iv = 2131296818;

    public static int qr_code_layout = 2131296819;

    public static int r_tv = 2131296820;

    public static int recycler_view = 2131296825;

    public static int refresh_limit_tv = 2131296826;

    public static int refresh_now_btn = 2131296827;

    public static int refresh_seek_bar = 2131296828;

    public static int reset_test_btn = 2131296831;

    public static int right = 2131296833;

    public static int save_btn = 2131296840;

    public static int save_qr_code_btn = 2131296843;

    public static int search_recycler_view = 2131296860;

    public static int seek_bar = 2131296863;

    public static int share_btn = 2131296867;

    public static int signal_limit_tv = 2131296874;

    public static int signal_seek_bar = 2131296875;

    public static int size_label = 2131296877;

    public static int speed_tv = 2131296892;

    public static int speed_view_layout = 2131296893;

    public static int ssid_prefix_edit = 2131296905;

    public static int ssid_tv = 2131296906;

    public static int start_test_btn = 2131296912;

    public static int stop_test_btn = 2131296916;

    public static int storage_context = 2131296917;

    public static int storage_layout = 2131296918;

    public static int storage_title = 2131296919;

    public static int sub_layout = 2131296921;

    public static int switch_button = 2131296925;

    public static int tab_album_event_count = 2131296927;

    public static int tab_album_event_layout = 2131296928;

    public static int tab_album_photo_count = 2131296929;

    public static int tab_album_photo_layout = 2131296930;

    public static int tab_album_video_count = 2131296931;

    public static int tab_album_video_layout = 2131296932;

    public static int tab_layout = 2131296933;

    public static int test_layout = 2131296947;

    public static int text = 2131296948;

    public static int thumbnail = 2131296964;

    public static int time_label = 2131296966;

    public static int tip_btn = 2131296968;

    public static int tip_tv = 2131296969;

    public static int title_tv = 2131296973;

    public static int toggle_btn = 2131296978;

    public static int toggle_map_view = 2131296979;

    public static int tool_bar = 2131296980;

    public static int tool_bar_divider = 2131296981;

    public static int tool_bar_title = 2131296982;

    public static int tools = 2131296983;

    public static int type_circle = 2131297004;

    public static int type_fill_circle = 2131297005;

    public static int type_rect = 2131297006;

    public static int type_round_rect = 2131297007;

    public static int ui_loading = 2131297008;

    public static int ui_progress = 2131297009;

    public static int update_layout = 2131297014;

    public static int update_layout_divider = 2131297015;

    public static int update_recycler_view = 2131297016;

    public static int video_btn = 2131297020;

    public static int view_pager2 = 2131297022;

    public static int wechat_layout = 2131297030;

    public static int wechat_layout_divider = 2131297031;

    private id() {}
  }

  public static final class layout {
    public static int activity_about_us = 2131492892;

    public static int activity_app_settings = 2131492893;

    public static int activity_download_file = 2131492894;

    public static int activity_dvr_list = 2131492895;

    public static int activity_dvr_preview = 2131492896;

    public static int activity_dvr_settings = 2131492897;

    public static int activity_launcher = 2131492898;

    public static int activity_main = 2131492899;

    public static int activity_map_offline = 2131492900;

    public static int activity_play_image = 2131492901;

    public static int activity_play_video = 2131492902;

    public static int activity_privacy_policy = 2131492903;

    public static int activity_test = 2131492904;

    public static int activity_wechat = 2131492905;

    public static int bottom_dialog_mark_item = 2131492906;

    public static int bottom_dialog_recycler_view = 2131492907;

    public static int dialog_loading_view = 2131492925;

    public static int dialog_progress_view = 2131492927;

    public static int fragment_album_indicator = 2131492929;

    public static int fragment_tab_album = 2131492930;

    public static int fragment_tab_dvr = 2131492931;

    public static int fragment_tab_more = 2131492932;

    public static int group_album_indicator = 2131492933;

    public static int group_dvr_setting = 2131492934;

    public static int item_album_indicator = 2131492937;

    public static int item_download_file = 2131492948;

    public static int item_dvr_setting = 2131492949;

    public static int item_map_offline_entity = 2131492950;

    public static int item_test = 2131492951;

    public static int layout_custom_dialog = 2131492952;

    public static int page_play_image = 2131493038;

    public static int toast_view = 2131493045;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131623936;

    private menu() {}
  }

  public static final class mipmap {
    public static int audio_off = 2131689472;

    public static int audio_off_w = 2131689473;

    public static int audio_on = 2131689474;

    public static int audio_on_w = 2131689475;

    public static int camera_back = 2131689476;

    public static int camera_bg_landscape = 2131689477;

    public static int camera_bg_portrait = 2131689478;

    public static int camera_ic_photo_normal = 2131689479;

    public static int camera_ic_photo_pressed = 2131689480;

    public static int camera_ic_photo_w = 2131689481;

    public static int camera_ic_video_normal = 2131689482;

    public static int camera_ic_video_pressed = 2131689483;

    public static int camera_ic_video_w = 2131689484;

    public static int checkbox_normal = 2131689485;

    public static int checkbox_selected = 2131689486;

    public static int corners_icon = 2131689487;

    public static int downloaded_tip = 2131689488;

    public static int empty_data_photo = 2131689489;

    public static int empty_data_video = 2131689490;

    public static int go_playback_btn = 2131689491;

    public static int go_settings_btn = 2131689492;

    public static int gps_icon_coordinate = 2131689493;

    public static int gps_icon_direction = 2131689494;

    public static int gps_icon_point = 2131689495;

    public static int gps_icon_signal_0 = 2131689496;

    public static int gps_icon_signal_1 = 2131689497;

    public static int gps_icon_signal_2 = 2131689498;

    public static int gps_icon_signal_3 = 2131689499;

    public static int home_img_camera = 2131689500;

    public static int ic_launcher = 2131689501;

    public static int icon_alarm = 2131689505;

    public static int icon_arrow_mark = 2131689506;

    public static int icon_arrow_right = 2131689507;

    public static int icon_chevron = 2131689508;

    public static int icon_coordinate = 2131689509;

    public static int icon_qr_code = 2131689510;

    public static int icon_seekbar_thumb = 2131689511;

    public static int icon_tip_new = 2131689512;

    public static int image_dialog_web = 2131689513;

    public static int landscape_btn = 2131689522;

    public static int light_max = 2131689523;

    public static int light_min = 2131689524;

    public static int more_icon_about = 2131689525;

    public static int more_icon_app = 2131689526;

    public static int more_img_bg = 2131689527;

    public static int navigation_back = 2131689528;

    public static int portrait_btn = 2131689529;

    public static int preview_switch = 2131689530;

    public static int qr_code = 2131689531;

    public static int record_light_down = 2131689532;

    public static int record_light_lock = 2131689533;

    public static int record_light_up = 2131689534;

    public static int tab_btn_delete = 2131689542;

    public static int tab_btn_download = 2131689543;

    public static int tab_btn_download_b = 2131689544;

    public static int tab_btn_download_off = 2131689545;

    public static int tab_btn_download_on = 2131689546;

    public static int tab_btn_download_white = 2131689547;

    public static int tab_btn_save = 2131689548;

    public static int tab_btn_share = 2131689549;

    public static int video_pause = 2131689550;

    public static int video_play = 2131689551;

    private mipmap() {}
  }

  public static final class navigation {
    public static int mobile_navigation = 2131755008;

    private navigation() {}
  }

  public static final class raw {
    public static int privacy_policy = 2131886080;

    private raw() {}
  }

  public static final class string {
    public static int album_title_tip = 2131951643;

    public static int app_cache_running = 2131951645;

    public static int app_common_agree = 2131951646;

    public static int app_common_cancel = 2131951647;

    public static int app_common_complete = 2131951648;

    public static int app_common_confirm = 2131951649;

    public static int app_common_disagree = 2131951650;

    public static int app_common_failed = 2131951651;

    public static int app_common_high = 2131951652;

    public static int app_common_loading = 2131951653;

    public static int app_common_low = 2131951654;

    public static int app_common_middle = 2131951655;

    public static int app_common_no = 2131951656;

    public static int app_common_no_change = 2131951657;

    public static int app_common_off = 2131951658;

    public static int app_common_on = 2131951659;

    public static int app_common_processing = 2131951660;

    public static int app_common_select = 2131951661;

    public static int app_common_success = 2131951662;

    public static int app_common_think_again = 2131951663;

    public static int app_common_waiting = 2131951664;

    public static int app_common_yes = 2131951665;

    public static int app_export_running = 2131951666;

    public static int app_name = 2131951667;

    public static int app_network_anomaly = 2131951668;

    public static int app_network_unavailable = 2131951669;

    public static int app_save_denied = 2131951670;

    public static int app_save_error = 2131951671;

    public static int app_save_exists = 2131951672;

    public static int app_save_running = 2131951673;

    public static int app_save_success = 2131951674;

    public static int app_set_failed = 2131951675;

    public static int app_set_success = 2131951676;

    public static int app_settings_language = 2131951677;

    public static int app_settings_language_follow_system = 2131951678;

    public static int app_settings_map_altitude = 2131951679;

    public static int app_settings_map_altitude_unit = 2131951680;

    public static int app_settings_offline_map = 2131951681;

    public static int app_settings_storage = 2131951682;

    public static int app_settings_storage_all = 2131951683;

    public static int app_settings_storage_empty = 2131951684;

    public static int app_settings_storage_free = 2131951685;

    public static int app_settings_storage_used = 2131951686;

    public static int app_settings_test = 2131951687;

    public static int app_settings_test_password = 2131951688;

    public static int btn_cancel_download = 2131951697;

    public static int company_information = 2131951727;

    public static int confirm_cancel_download = 2131951742;

    public static int confirm_delete_file = 2131951743;

    public static int confirm_save_file = 2131951744;

    public static int detect_updates = 2131951746;

    public static int device_not_support = 2131951747;

    public static int do_not_disconnect_during_downloading = 2131951748;

    public static int download_album_title = 2131951749;

    public static int download_failed = 2131951750;

    public static int download_next = 2131951751;

    public static int download_retry = 2131951752;

    public static int download_to_local_album_and_watch_more_smoothly = 2131951753;

    public static int dvr_album_title = 2131951754;

    public static int follow_qr_code = 2131951818;

    public static int follow_qr_code_help = 2131951819;

    public static int go_dvr_playback = 2131951820;

    public static int go_dvr_settings = 2131951821;

    public static int home_tab_album = 2131951824;

    public static int home_tab_dvr = 2131951825;

    public static int home_tab_more = 2131951826;

    public static int local_album_title = 2131951830;

    public static int map_delete_confirm = 2131951855;

    public static int map_input_city_name = 2131951856;

    public static int map_list = 2131951857;

    public static int no_updates = 2131951944;

    public static int not_selected = 2131951945;

    public static int offline_map_promp_baidu = 2131951946;

    public static int only_one_file_can_be_saved = 2131951947;

    public static int only_one_file_can_be_shared = 2131951948;

    public static int permission_settings_message = 2131951954;

    public static int permission_settings_title = 2131951955;

    public static int playback_by_local_album_more_smoothly = 2131951956;

    public static int privacy_policy = 2131951957;

    public static int save_qr_code = 2131951958;

    public static int sound_playback_by_local_album = 2131952033;

    public static int tab_album_all = 2131952035;

    public static int tab_album_event = 2131952036;

    public static int tab_album_photo = 2131952037;

    public static int tab_album_video = 2131952038;

    public static int tab_btn_delete = 2131952039;

    public static int tab_btn_download = 2131952040;

    public static int tab_btn_save = 2131952041;

    public static int tab_btn_share = 2131952042;

    public static int tab_dvr_connect_device = 2131952043;

    public static int tab_dvr_not_found = 2131952044;

    public static int tab_dvr_unknown_device = 2131952045;

    public static int tab_dvr_unknown_wifi = 2131952046;

    public static int tab_dvr_wait_device = 2131952047;

    public static int tab_more_about_us = 2131952048;

    public static int tab_more_app_settings = 2131952049;

    public static int test_close = 2131952050;

    public static int test_intput_ssid_prefix = 2131952051;

    public static int test_mark_unknown = 2131952052;

    public static int test_preview_limit = 2131952053;

    public static int test_refresh_limit = 2131952054;

    public static int test_refresh_now = 2131952055;

    public static int test_remove = 2131952056;

    public static int test_result_completed = 2131952057;

    public static int test_result_connected = 2131952058;

    public static int test_result_disabled = 2131952059;

    public static int test_result_disconnected = 2131952060;

    public static int test_result_enabled = 2131952061;

    public static int test_result_ng = 2131952062;

    public static int test_result_ok = 2131952063;

    public static int test_result_unknown = 2131952064;

    public static int test_signal_limit = 2131952065;

    public static int test_test_auto = 2131952066;

    public static int test_test_hand = 2131952067;

    public static int test_test_one = 2131952068;

    public static int test_test_reset = 2131952069;

    public static int test_test_reset_all = 2131952070;

    public static int test_test_reset_other = 2131952071;

    public static int test_test_run = 2131952072;

    public static int test_test_start = 2131952073;

    public static int test_test_stop = 2131952074;

    public static int test_test_toggle_hide = 2131952075;

    public static int test_test_toggle_show = 2131952076;

    public static int tf_card_error = 2131952077;

    public static int tf_card_full = 2131952078;

    public static int tf_card_gone = 2131952079;

    public static int tip_audio_off = 2131952080;

    public static int tip_audio_on = 2131952081;

    public static int tip_captrue_mode = 2131952082;

    public static int tip_capture_photo = 2131952083;

    public static int tip_deleted = 2131952084;

    public static int tip_downloaded = 2131952085;

    public static int tip_downloading = 2131952086;

    public static int tip_empty_data = 2131952087;

    public static int tip_insert_rear_camera = 2131952088;

    public static int tip_record_mode = 2131952089;

    public static int tip_sos_record = 2131952090;

    public static int tip_start_record = 2131952091;

    public static int tip_stop_record = 2131952092;

    public static int title_album_event = 2131952093;

    public static int title_album_photo = 2131952094;

    public static int title_album_timelapse = 2131952095;

    public static int title_album_video = 2131952096;

    public static int version_update = 2131952098;

    public static int wechat_official_account = 2131952099;

    private string() {}
  }

  public static final class style {
    public static int AnimationActivity = 2132017163;

    public static int MyTabTextAppearance = 2132017468;

    public static int Theme_PhoneDvr = 2132017785;

    public static int ToolBarTitleStyle = 2132017900;

    public static int UIDialogStyle = 2132017903;

    private style() {}
  }

  public static final class styleable {
    public static int[] UILoadingView;

    public static int UILoadingView_android_color;

    public static int UILoadingView_ui_loading_view_size = 1;

    public static int UILoadingView_ui_size = 2;

    public static int[] UIProgressBar;

    public static int UIProgressBar_android_textColor = 1;

    public static int UIProgressBar_android_textSize;

    public static int UIProgressBar_ui_background_color = 2;

    public static int UIProgressBar_ui_max_value = 3;

    public static int UIProgressBar_ui_progress_color = 4;

    public static int UIProgressBar_ui_stroke_round_cap = 5;

    public static int UIProgressBar_ui_stroke_width = 6;

    public static int UIProgressBar_ui_type = 7;

    public static int UIProgressBar_ui_value = 8;

    public static int[] UISwitchButton;

    public static int UISwitchButton_ui_sb_background;

    public static int UISwitchButton_ui_sb_border_width = 1;

    public static int UISwitchButton_ui_sb_button_color = 2;

    public static int UISwitchButton_ui_sb_checked = 3;

    public static int UISwitchButton_ui_sb_checked_color = 4;

    public static int UISwitchButton_ui_sb_checkline_color = 5;

    public static int UISwitchButton_ui_sb_checkline_width = 6;

    public static int UISwitchButton_ui_sb_effect_duration = 7;

    public static int UISwitchButton_ui_sb_enable_effect = 8;

    public static int UISwitchButton_ui_sb_shadow_color = 9;

    public static int UISwitchButton_ui_sb_shadow_effect = 10;

    public static int UISwitchButton_ui_sb_shadow_offset = 11;

    public static int UISwitchButton_ui_sb_shadow_radius = 12;

    public static int UISwitchButton_ui_sb_show_indicator = 13;

    public static int UISwitchButton_ui_sb_uncheck_color = 14;

    public static int UISwitchButton_ui_sb_uncheckcircle_color = 15;

    public static int UISwitchButton_ui_sb_uncheckcircle_radius = 16;

    public static int UISwitchButton_ui_sb_uncheckcircle_width = 17;

    static {
      UILoadingView = new int[]{16843173, 2130969960, 2130969983};
      UIProgressBar = new int[]{16842901, 16842904, 2130969938, 2130969961, 2130969963, 2130969984, 2130969985, 2130969988, 2130969989};
      UISwitchButton = new int[]{2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981};
    }

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2132148225;

    public static int data_extraction_rules = 2132148226;

    public static int device_admin = 2132148227;

    private xml() {}
  }
}
