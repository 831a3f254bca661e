package git.my.lib;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int UICommonListItemViewStyle = 2130968578;
        public static int UIGroupListSectionViewStyle = 2130968579;
        public static int UIGroupListViewStyle = 2130968580;
        public static int UITipPointStyle = 2130968583;
        public static int cb_color = 2130968762;
        public static int cb_pressed_ring_width = 2130968763;
        public static int ms_arrow_tint = 2130969478;
        public static int ms_background_color = 2130969479;
        public static int ms_background_selector = 2130969480;
        public static int ms_drop_down_height = 2130969481;
        public static int ms_drop_down_max_height = 2130969482;
        public static int ms_hide_arrow = 2130969483;
        public static int ms_hint = 2130969484;
        public static int ms_hint_color = 2130969485;
        public static int ms_padding_bottom = 2130969486;
        public static int ms_padding_left = 2130969487;
        public static int ms_padding_right = 2130969488;
        public static int ms_padding_top = 2130969489;
        public static int ms_popup_padding_bottom = 2130969490;
        public static int ms_popup_padding_left = 2130969491;
        public static int ms_popup_padding_right = 2130969492;
        public static int ms_popup_padding_top = 2130969493;
        public static int ms_text_color = 2130969494;
        public static int scb_color_checked = 2130969621;
        public static int scb_color_tick = 2130969622;
        public static int scb_color_unchecked = 2130969623;
        public static int scb_color_unchecked_stroke = 2130969624;
        public static int scb_duration = 2130969625;
        public static int scb_stroke_width = 2130969626;
        public static int sm_background_color = 2130969676;
        public static int sm_icon_size = 2130969677;
        public static int sm_normal_text_color = 2130969678;
        public static int sm_shape = 2130969679;
        public static int sm_text_size = 2130969680;
        public static int sm_thumb_border_color = 2130969681;
        public static int sm_thumb_border_width = 2130969682;
        public static int sm_thumb_color = 2130969683;
        public static int sm_thumb_margin = 2130969684;
        public static int sm_thumb_text_color = 2130969685;
        public static int sm_type = 2130969686;
        public static int tcv_default_selection = 2130969779;
        public static int tcv_equal_width = 2130969780;
        public static int tcv_item_padding = 2130969781;
        public static int tcv_item_padding_horizontal = 2130969782;
        public static int tcv_item_padding_vertical = 2130969783;
        public static int tcv_items = 2130969784;
        public static int tcv_selected_color = 2130969785;
        public static int tcv_selected_text_color = 2130969786;
        public static int tcv_stretch = 2130969787;
        public static int tcv_stroke_width = 2130969788;
        public static int tcv_text_size = 2130969789;
        public static int tcv_unselected_color = 2130969790;
        public static int tcv_unselected_text_color = 2130969791;
        public static int tcv_values = 2130969792;
        public static int ui_accessory_type = 2130969937;
        public static int ui_background_color = 2130969938;
        public static int ui_common_list_detail_color = 2130969939;
        public static int ui_common_list_item_accessory_margin_left = 2130969940;
        public static int ui_common_list_item_chevron = 2130969941;
        public static int ui_common_list_item_detail_h_text_size = 2130969942;
        public static int ui_common_list_item_detail_line_space = 2130969943;
        public static int ui_common_list_item_detail_v_text_size = 2130969944;
        public static int ui_common_list_item_h_space_min_width = 2130969945;
        public static int ui_common_list_item_icon_margin_right = 2130969946;
        public static int ui_common_list_item_title_h_text_size = 2130969947;
        public static int ui_common_list_item_title_v_text_size = 2130969948;
        public static int ui_common_list_title_color = 2130969949;
        public static int ui_config_content_spacing_horizontal = 2130969950;
        public static int ui_config_content_spacing_vertical = 2130969951;
        public static int ui_config_divider_height = 2130969952;
        public static int ui_group_list_item_view_bg = 2130969953;
        public static int ui_group_list_section_view_bg = 2130969954;
        public static int ui_list_item_bg_with_border_normal = 2130969955;
        public static int ui_list_item_bg_with_border_pressed = 2130969956;
        public static int ui_list_item_bg_with_border_selector = 2130969957;
        public static int ui_list_item_height = 2130969958;
        public static int ui_list_item_height_higher = 2130969959;
        public static int ui_max_value = 2130969961;
        public static int ui_orientation = 2130969962;
        public static int ui_progress_color = 2130969963;
        public static int ui_separator_style = 2130969982;
        public static int ui_size = 2130969983;
        public static int ui_stroke_round_cap = 2130969984;
        public static int ui_stroke_width = 2130969985;
        public static int ui_type = 2130969988;
        public static int ui_value = 2130969989;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099689;
        public static int dark_log_a_msg_color = 2131099729;
        public static int dark_log_a_tag_bg = 2131099730;
        public static int dark_log_a_tag_color = 2131099731;
        public static int dark_log_d_msg_color = 2131099732;
        public static int dark_log_d_tag_bg = 2131099733;
        public static int dark_log_d_tag_color = 2131099734;
        public static int dark_log_e_msg_color = 2131099735;
        public static int dark_log_e_tag_bg = 2131099736;
        public static int dark_log_e_tag_color = 2131099737;
        public static int dark_log_i_msg_color = 2131099738;
        public static int dark_log_i_tag_bg = 2131099739;
        public static int dark_log_i_tag_color = 2131099740;
        public static int dark_log_v_msg_color = 2131099741;
        public static int dark_log_v_tag_bg = 2131099742;
        public static int dark_log_v_tag_color = 2131099743;
        public static int dark_log_view_bg = 2131099744;
        public static int dark_log_w_msg_color = 2131099745;
        public static int dark_log_w_tag_bg = 2131099746;
        public static int dark_log_w_tag_color = 2131099747;
        public static int darker_gray = 2131099748;
        public static int default_text_color = 2131099750;
        public static int dialog_color = 2131099789;
        public static int error_color = 2131099815;
        public static int gray = 2131099820;
        public static int info_color = 2131099824;
        public static int light_log_a_msg_color = 2131099833;
        public static int light_log_a_tag_bg = 2131099834;
        public static int light_log_a_tag_color = 2131099835;
        public static int light_log_d_msg_color = 2131099836;
        public static int light_log_d_tag_bg = 2131099837;
        public static int light_log_d_tag_color = 2131099838;
        public static int light_log_e_msg_color = 2131099839;
        public static int light_log_e_tag_bg = 2131099840;
        public static int light_log_e_tag_color = 2131099841;
        public static int light_log_i_msg_color = 2131099842;
        public static int light_log_i_tag_bg = 2131099843;
        public static int light_log_i_tag_color = 2131099844;
        public static int light_log_v_msg_color = 2131099845;
        public static int light_log_v_tag_bg = 2131099846;
        public static int light_log_v_tag_color = 2131099847;
        public static int light_log_view_bg = 2131099848;
        public static int light_log_w_msg_color = 2131099849;
        public static int light_log_w_tag_bg = 2131099850;
        public static int light_log_w_tag_color = 2131099851;
        public static int lighter_gray = 2131099852;
        public static int normal_color = 2131100478;
        public static int success_color = 2131100499;
        public static int tcv_selected_color = 2131100506;
        public static int tcv_unselected_color = 2131100507;
        public static int transparent = 2131100511;
        public static int ui_color_primary = 2131100512;
        public static int ui_color_primary_disabled = 2131100513;
        public static int ui_color_primary_event = 2131100514;
        public static int ui_color_primary_pressed = 2131100515;
        public static int ui_color_primary_variant = 2131100516;
        public static int ui_config_color_tips = 2131100517;
        public static int ui_group_list_item_view_bg = 2131100518;
        public static int ui_group_list_section_detail_color = 2131100519;
        public static int ui_group_list_section_text_color = 2131100520;
        public static int ui_group_list_section_title_color = 2131100521;
        public static int ui_group_list_section_view_bg = 2131100522;
        public static int warn_color = 2131100523;
        public static int white = 2131100525;

        private color() {
        }
    }

    public static final class dimen {
        public static int log_body_text_size = 2131165351;
        public static int log_head_text_size = 2131165352;
        public static int ms_item_height = 2131165771;
        public static int ms_padding_bottom = 2131165772;
        public static int ms_padding_left = 2131165773;
        public static int ms_padding_right = 2131165774;
        public static int ms_padding_top = 2131165775;
        public static int tcv_stroke_width = 2131165989;
        public static int tcv_text_size = 2131165990;
        public static int ui_group_list_section_header_footer_padding_vertical = 2131165999;
        public static int ui_group_list_section_header_footer_text_size = 2131166000;
        public static int ui_list_divider_height_phone = 2131166001;
        public static int ui_list_divider_height_table = 2131166002;
        public static int ui_list_item_height = 2131166003;
        public static int ui_list_item_height_higher = 2131166004;
        public static int ui_tip_point_size = 2131166005;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int circle = 2131230870;
        public static int circle_selector = 2131230871;
        public static int frame_10 = 2131230911;
        public static int frame_15 = 2131230912;
        public static int frame_20 = 2131230913;
        public static int list_item_selector = 2131230943;
        public static int ms_drop_down_arrow = 2131230974;
        public static int ms_drop_down_vector = 2131230975;
        public static int rectangle_10 = 2131231065;
        public static int rectangle_10_selector = 2131231066;
        public static int rectangle_15 = 2131231067;
        public static int rectangle_15_selector = 2131231068;
        public static int rectangle_20 = 2131231069;
        public static int rectangle_20_selector = 2131231070;
        public static int tcv_left_option = 2131231080;
        public static int tcv_left_option_selected = 2131231081;
        public static int tcv_middle_option = 2131231082;
        public static int tcv_middle_option_selected = 2131231083;
        public static int tcv_right_option = 2131231084;
        public static int tcv_right_option_selected = 2131231085;
        public static int ui_list_item_bg_with_border_normal = 2131231094;
        public static int ui_list_item_bg_with_border_pressed = 2131231095;
        public static int ui_list_item_bg_with_border_selector = 2131231096;
        public static int ui_tip_point = 2131231097;

        private drawable() {
        }
    }

    public static final class id {
        public static int chevron = 2131296402;
        public static int config_console_log_switch = 2131296420;
        public static int config_file_log_days = 2131296421;
        public static int config_file_log_dir = 2131296422;
        public static int config_file_log_size = 2131296423;
        public static int config_file_log_switch = 2131296424;
        public static int config_include_thread = 2131296425;
        public static int config_log = 2131296426;
        public static int config_log_assert = 2131296427;
        public static int config_log_debug = 2131296428;
        public static int config_log_error = 2131296429;
        public static int config_log_info = 2131296430;
        public static int config_log_level = 2131296431;
        public static int config_log_switch = 2131296432;
        public static int config_log_tag = 2131296433;
        public static int config_log_verbose = 2131296434;
        public static int config_log_warn = 2131296435;
        public static int config_stack_trace_depth = 2131296436;
        public static int config_view_log_count = 2131296437;
        public static int config_view_log_dark = 2131296438;
        public static int config_view_log_switch = 2131296439;
        public static int custom = 2131296459;
        public static int fill_parent = 2131296521;
        public static int group_list_item_accessoryView = 2131296552;
        public static int group_list_item_detailTextView = 2131296553;
        public static int group_list_item_imageView = 2131296554;
        public static int group_list_item_space = 2131296555;
        public static int group_list_item_textContainer = 2131296556;
        public static int group_list_item_textView = 2131296557;
        public static int group_list_item_tips_dot = 2131296558;
        public static int group_list_section_text_view = 2131296559;
        public static int horizontal = 2131296572;
        public static int icon = 2131296574;
        public static int list_view = 2131296622;
        public static int loading_view = 2131296627;
        public static int log_a = 2131296631;
        public static int log_app = 2131296632;
        public static int log_body = 2131296633;
        public static int log_box_layout = 2131296634;
        public static int log_clear = 2131296635;
        public static int log_close = 2131296636;
        public static int log_config_layout = 2131296637;
        public static int log_count = 2131296638;
        public static int log_d = 2131296639;
        public static int log_dark = 2131296640;
        public static int log_e = 2131296641;
        public static int log_foot_border = 2131296642;
        public static int log_foot_layout = 2131296643;
        public static int log_head_border = 2131296644;
        public static int log_head_layout = 2131296645;
        public static int log_horizontal_down = 2131296646;
        public static int log_horizontal_up = 2131296647;
        public static int log_i = 2131296648;
        public static int log_level = 2131296649;
        public static int log_level_down = 2131296650;
        public static int log_level_up = 2131296651;
        public static int log_more = 2131296652;
        public static int log_msg = 2131296653;
        public static int log_pid = 2131296654;
        public static int log_resize_layout = 2131296655;
        public static int log_scroll_enable = 2131296656;
        public static int log_scroll_foot = 2131296657;
        public static int log_scroll_head = 2131296658;
        public static int log_scroll_layout = 2131296659;
        public static int log_tag = 2131296660;
        public static int log_time = 2131296661;
        public static int log_toggle = 2131296662;
        public static int log_type = 2131296663;
        public static int log_v = 2131296664;
        public static int log_vertical_down = 2131296665;
        public static int log_vertical_up = 2131296666;
        public static int log_w = 2131296667;
        public static int match_parent = 2131296683;
        public static int none = 2131296760;
        public static int normal = 2131296761;
        public static int oval = 2131296788;
        public static int progress_bar = 2131296814;
        public static int rect = 2131296823;
        public static int text = 2131296948;
        public static int tip_tv = 2131296969;
        public static int toast_root = 2131296975;
        public static int toast_text = 2131296976;
        public static int type_circle = 2131297004;
        public static int type_fill_circle = 2131297005;
        public static int type_rect = 2131297006;
        public static int type_round_rect = 2131297007;
        public static int vertical = 2131297018;
        public static int wrap_content = 2131297038;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_loading = 2131492924;
        public static int dialog_progress = 2131492926;
        public static int dialog_tip = 2131492928;
        public static int my_log_float_view = 2131493030;
        public static int my_log_list_item = 2131493031;
        public static int toast_layout = 2131493044;
        public static int ui_layout_common_list_item = 2131493046;
        public static int ui_layout_group_list_section = 2131493047;

        private layout() {
        }
    }

    public static final class string {
        public static int config_console_log_switch = 2131951728;
        public static int config_file_log_days = 2131951729;
        public static int config_file_log_dir = 2131951730;
        public static int config_file_log_size = 2131951731;
        public static int config_file_log_switch = 2131951732;
        public static int config_include_thread = 2131951733;
        public static int config_log = 2131951734;
        public static int config_log_level = 2131951735;
        public static int config_log_switch = 2131951736;
        public static int config_log_tag = 2131951737;
        public static int config_stack_trace_depth = 2131951738;
        public static int config_view_log_count = 2131951739;
        public static int config_view_log_dark = 2131951740;
        public static int config_view_log_switch = 2131951741;
        public static int log_clear = 2131951831;
        public static int log_config = 2131951832;
        public static int log_dark = 2131951833;
        public static int log_scroll_enable = 2131951834;
        public static int log_scroll_foot = 2131951835;
        public static int log_scroll_head = 2131951836;
        public static int log_tag = 2131951837;
        public static int log_time = 2131951838;

        private string() {
        }
    }

    public static final class style {
        public static int UI = 2132017901;
        public static int UICommonListItemView = 2132017902;
        public static int UIGroupListSectionView = 2132017904;
        public static int UITipPoint = 2132017905;
        public static int XUIGroupListView = 2132018282;
        public static int dialog_transparent = 2132018283;

        private style() {
        }
    }

    public static final class styleable {
        public static int UICommonListItemView_ui_accessory_type = 0;
        public static int UICommonListItemView_ui_common_list_detail_color = 1;
        public static int UICommonListItemView_ui_common_list_title_color = 2;
        public static int UICommonListItemView_ui_orientation = 3;
        public static int UIGroupListView_ui_separator_style = 0;
        public static int UILoadingView_android_color = 0;
        public static int UILoadingView_ui_loading_view_size = 1;
        public static int UILoadingView_ui_size = 2;
        public static int UIMaterialSpinner_ms_arrow_tint = 0;
        public static int UIMaterialSpinner_ms_background_color = 1;
        public static int UIMaterialSpinner_ms_background_selector = 2;
        public static int UIMaterialSpinner_ms_drop_down_height = 3;
        public static int UIMaterialSpinner_ms_drop_down_max_height = 4;
        public static int UIMaterialSpinner_ms_hide_arrow = 5;
        public static int UIMaterialSpinner_ms_hint = 6;
        public static int UIMaterialSpinner_ms_hint_color = 7;
        public static int UIMaterialSpinner_ms_padding_bottom = 8;
        public static int UIMaterialSpinner_ms_padding_left = 9;
        public static int UIMaterialSpinner_ms_padding_right = 10;
        public static int UIMaterialSpinner_ms_padding_top = 11;
        public static int UIMaterialSpinner_ms_popup_padding_bottom = 12;
        public static int UIMaterialSpinner_ms_popup_padding_left = 13;
        public static int UIMaterialSpinner_ms_popup_padding_right = 14;
        public static int UIMaterialSpinner_ms_popup_padding_top = 15;
        public static int UIMaterialSpinner_ms_text_color = 16;
        public static int UIProgressBar_android_textColor = 1;
        public static int UIProgressBar_android_textSize = 0;
        public static int UIProgressBar_ui_background_color = 2;
        public static int UIProgressBar_ui_max_value = 3;
        public static int UIProgressBar_ui_progress_color = 4;
        public static int UIProgressBar_ui_stroke_round_cap = 5;
        public static int UIProgressBar_ui_stroke_width = 6;
        public static int UIProgressBar_ui_type = 7;
        public static int UIProgressBar_ui_value = 8;
        public static int UISmoothCheckBox_scb_color_checked = 0;
        public static int UISmoothCheckBox_scb_color_tick = 1;
        public static int UISmoothCheckBox_scb_color_unchecked = 2;
        public static int UISmoothCheckBox_scb_color_unchecked_stroke = 3;
        public static int UISmoothCheckBox_scb_duration = 4;
        public static int UISmoothCheckBox_scb_stroke_width = 5;
        public static int UISwitchMulti_sm_background_color = 0;
        public static int UISwitchMulti_sm_icon_size = 1;
        public static int UISwitchMulti_sm_normal_text_color = 2;
        public static int UISwitchMulti_sm_shape = 3;
        public static int UISwitchMulti_sm_text_size = 4;
        public static int UISwitchMulti_sm_thumb_border_color = 5;
        public static int UISwitchMulti_sm_thumb_border_width = 6;
        public static int UISwitchMulti_sm_thumb_color = 7;
        public static int UISwitchMulti_sm_thumb_margin = 8;
        public static int UISwitchMulti_sm_thumb_text_color = 9;
        public static int UISwitchMulti_sm_type = 10;
        public static int UITabControlView_tcv_default_selection = 0;
        public static int UITabControlView_tcv_equal_width = 1;
        public static int UITabControlView_tcv_item_padding = 2;
        public static int UITabControlView_tcv_item_padding_horizontal = 3;
        public static int UITabControlView_tcv_item_padding_vertical = 4;
        public static int UITabControlView_tcv_items = 5;
        public static int UITabControlView_tcv_selected_color = 6;
        public static int UITabControlView_tcv_selected_text_color = 7;
        public static int UITabControlView_tcv_stretch = 8;
        public static int UITabControlView_tcv_stroke_width = 9;
        public static int UITabControlView_tcv_text_size = 10;
        public static int UITabControlView_tcv_unselected_color = 11;
        public static int UITabControlView_tcv_unselected_text_color = 12;
        public static int UITabControlView_tcv_values = 13;
        public static int[] UICircleButton = {R.attr.cb_color, R.attr.cb_pressed_ring_width};
        public static int UICircleButton_cb_color = 0;
        public static int UICircleButton_cb_pressed_ring_width = 1;
        public static int[] UICommonListItemView = {R.attr.ui_accessory_type, R.attr.ui_common_list_detail_color, R.attr.ui_common_list_title_color, R.attr.ui_orientation};
        public static int[] UIGroupListView = {R.attr.ui_separator_style};
        public static int[] UILoadingView = {16843173, 2130969960, R.attr.ui_size};
        public static int[] UIMaterialSpinner = {R.attr.ms_arrow_tint, R.attr.ms_background_color, R.attr.ms_background_selector, R.attr.ms_drop_down_height, R.attr.ms_drop_down_max_height, R.attr.ms_hide_arrow, R.attr.ms_hint, R.attr.ms_hint_color, R.attr.ms_padding_bottom, R.attr.ms_padding_left, R.attr.ms_padding_right, R.attr.ms_padding_top, R.attr.ms_popup_padding_bottom, R.attr.ms_popup_padding_left, R.attr.ms_popup_padding_right, R.attr.ms_popup_padding_top, R.attr.ms_text_color};
        public static int[] UIProgressBar = {16842901, 16842904, R.attr.ui_background_color, R.attr.ui_max_value, R.attr.ui_progress_color, R.attr.ui_stroke_round_cap, R.attr.ui_stroke_width, R.attr.ui_type, R.attr.ui_value};
        public static int[] UISmoothCheckBox = {R.attr.scb_color_checked, R.attr.scb_color_tick, R.attr.scb_color_unchecked, R.attr.scb_color_unchecked_stroke, R.attr.scb_duration, R.attr.scb_stroke_width};
        public static int[] UISwitchMulti = {R.attr.sm_background_color, R.attr.sm_icon_size, R.attr.sm_normal_text_color, R.attr.sm_shape, R.attr.sm_text_size, R.attr.sm_thumb_border_color, R.attr.sm_thumb_border_width, R.attr.sm_thumb_color, R.attr.sm_thumb_margin, R.attr.sm_thumb_text_color, R.attr.sm_type};
        public static int[] UITabControlView = {R.attr.tcv_default_selection, R.attr.tcv_equal_width, R.attr.tcv_item_padding, R.attr.tcv_item_padding_horizontal, R.attr.tcv_item_padding_vertical, R.attr.tcv_items, R.attr.tcv_selected_color, R.attr.tcv_selected_text_color, R.attr.tcv_stretch, R.attr.tcv_stroke_width, R.attr.tcv_text_size, R.attr.tcv_unselected_color, R.attr.tcv_unselected_text_color, R.attr.tcv_values};

        private styleable() {
        }
    }
}
