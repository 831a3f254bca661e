package com.bd.dvrkit;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {}
        ////////////////////////////////////////////////////////////////////////////////////////////////
        // DVR Settings
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         *  设置页面标题
         */
        public static int dvr_setting_title                               = 2131951802;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪视频相关设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * 行车记录仪视频相关设置
         */
        public static int dvr_setting_group_video                         = 2131951765;
        /**
         * 录制时长
         */
        public static int dvr_setting_record_duration                     = 2131951790;
        /**
         * 时长单位
         */
        public static int dvr_setting_record_duration_unit                = 2131951791;
        /**
         * 录制分辨率
         */
        public static int dvr_setting_recording_resolution                = 2131951792;
        /**
         * 麦克风
         */
        public static int dvr_setting_audio                               = 2131951755;
        /**
         * 时间水印
         */
        public static int dvr_setting_time_watermark                      = 2131951795;
        /**
         * 动态环境增强
         */
        public static int dvr_setting_wide_dynamic_range                  = 2131951805;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪延时摄影相关设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * 行车记录仪延时摄影相关设置
         */
        public static int dvr_setting_group_timelapse                     = 2131951762;
        /**
         * 延时摄影描述文本
         */
        public static int dvr_setting_group_timelapse_desc                = 2131951763;
        /**
         * 延时摄影开关
         */
        public static int dvr_setting_group_timelapse_switch              = 2131951764;
        /**
         * 延时拍摄时长
         */
        public static int dvr_setting_timelapse_time                      = 2131951798;
        /**
         * 延时拍摄时长单位
         */
        public static int dvr_setting_timelapse_time_unit                 = 2131951799;
        /**
         * 延时拍摄帧率
         */
        public static int dvr_setting_timelapse_frame_rate                = 2131951796;
        /**
         * 延时拍摄帧率单位
         */
        public static int dvr_setting_timelapse_frame_rate_unit           = 2131951797;
        /**
         * 延时拍摄参考电压值
         */
        public static int dvr_setting_timelapse_voltage                   = 2131951800;
        /**
         * 延时拍摄参考电压值单位
         */
        public static int dvr_setting_timelapse_voltage_unit              = 2131951801;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪硬件相关设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * 行车记录仪硬件相关设置
         */
        public static int dvr_setting_group_general                       = 2131951760;
        /**
         * TF卡格式化
         */
        public static int dvr_setting_format_tf_card                      = 2131951758;
        /**
         * 格式化TF卡提示
         */
        public static int dvr_setting_format_tf_card_tips                 = 2131951759;
        /**
         * 图像翻转
         */
        public static int dvr_setting_flip                                = 2131951757;
        /**
         * G感应器开关
         */
        public static int dvr_setting_gsensor                             = 2131951766;
        /**
         * 驻车模式开关
         */
        public static int dvr_setting_parking_switch                      = 2131951788;
        /**
         * 驻车预录时间
         */
        public static int dvr_setting_parking_time                        = 2131951789;
        /**
         * 恢复出厂设置
         */
        public static int dvr_setting_restore_factory_settings            = 2131951793;
        /**
         * 恢复出厂设置提示
         */
        public static int dvr_setting_restore_factory_settings_tips       = 2131951794;
        /**
         * 固件版本
         */
        public static int dvr_setting_firmware_version                    = 2131951756;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪LCD相关设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * 行车记录仪LCD相关设置
         */
        public static int dvr_setting_group_lcd                           = 2131951761;
        /**
         * 休息屏时间
         */
        public static int dvr_setting_lcd_resting_screen_time             = 2131951781;
        /**
         * 休息屏时间单位
         */
        public static int dvr_setting_lcd_resting_screen_time_unit        = 2131951782;
        public static int dvr_setting_lcd_wifi                            = 2131951783;
        public static int dvr_setting_lcd_zoom                            = 2131951784;
        public static int dvr_setting_lcd_zoom_full                       = 2131951785;
        public static int dvr_setting_lcd_zoom_x1                         = 2131951786;
        public static int dvr_setting_lcd_zoom_x2                         = 2131951787;
        public static int dvr_setting_lcd_datetime_format                 = 2131951774;
        /**
         * 日期格式配置
         */
        public static int dvr_setting_lcd_datetime_format_0               = 2131951775;
        /**
         * 日期格式配置
         */
        public static int dvr_setting_lcd_datetime_format_1               = 2131951776;
        public static int dvr_setting_lcd_content                         = 2131951767;
        public static int dvr_setting_lcd_content_page                    = 2131951770;
        public static int dvr_setting_lcd_content_ssid                    = 2131951772;
        public static int dvr_setting_lcd_content_preview                 = 2131951771;
        /**
         * 时间
         */
        public static int dvr_setting_lcd_content_time                    = 2131951773;
        /**
         * 日期
         */
        public static int dvr_setting_lcd_content_date                    = 2131951768;
        /**
         * 日期和时间
         */
        public static int dvr_setting_lcd_content_datetime                = 2131951769;
        /**
         * 设备
         */
        public static int dvr_setting_lcd_page_device                     = 2131951777;
        /**
         * wifi页
         */
        public static int dvr_setting_lcd_page_wifi                       = 2131951780;
        /**
         * 其他页
         */
        public static int dvr_setting_lcd_page_other                      = 2131951778;
        /**
         * 预览页
         */
        public static int dvr_setting_lcd_page_preview                    = 2131951779;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪WIFI相关设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        /**
         * wifi ssid
         */
        public static int dvr_setting_wifi_ssid                           = 2131951811;
        /**
         * wifi ssid 规则提示
         */
        public static int dvr_setting_wifi_ssid_tips                      = 2131951812;
        /**
         * wifi密码
         */
        public static int dvr_setting_wifi_password                       = 2131951806;
        /**
         * wifi密码提示
         */
        public static int dvr_setting_wifi_password_tips                  = 2131951807;
        /**
         * wifi密码提示(极简)
         */
        public static int dvr_setting_wifi_password_tips_short            = 2131951808;
        /**
         * wifi密码提示(x)
         */
        public static int dvr_setting_wifi_password_tips_x                = 2131951810;
        /**
         * wifi密码提示(x)(极简)
         */
        public static int dvr_setting_wifi_password_tips_short_x          = 2131951809;
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // 行车记录仪存储卡设置
        ///////////////////////////////////////////////////////////////////////////////////////////////
        public static int settings_dvr_storage_total                      = 2131952020;
        public static int settings_dvr_storage_available                  = 2131952019;
        public static int setting_app_common_on                           = 2131951967;
        public static int setting_app_common_off                          = 2131951966;
        public static int setting_app_common_low                          = 2131951964;
        public static int setting_app_common_middle                       = 2131951965;
        public static int setting_app_common_high                         = 2131951963;
        public static int setting_group_name_record                       = 2131951971;
        public static int setting_name_rec_split_duration                 = 2131952013;
        public static int setting_name_rec_resolution                     = 2131952011;
        public static int setting_name_rec1_resolution                    = 2131952010;
        public static int setting_name_osd                                = 2131952002;
        public static int setting_name_osd_gps                            = 2131952003;
        public static int setting_name_osd_gps_mode                       = 2131952004;
        public static int setting_name_mic                                = 2131952001;
        public static int setting_name_encodec                            = 2131951985;
        public static int setting_name_video_flip                         = 2131952018;
        public static int setting_name_switchcam                          = 2131952015;
        public static int setting_name_park_record_time                   = 2131952005;
        public static int setting_name_parking_monitor                    = 2131952006;
        public static int setting_name_timelapse_rate                     = 2131952016;
        public static int setting_name_timelapse_rec_time                 = 2131952017;
        public static int setting_group_name_adas                         = 2131951968;
        public static int setting_name_adas_en                            = 2131951974;
        public static int setting_name_fcw_en                             = 2131951986;
        public static int setting_name_ldw_en                             = 2131952000;
        public static int setting_name_fmw_en                             = 2131951987;
        public static int setting_name_hmw_en                             = 2131951989;
        public static int setting_name_pcw_en                             = 2131952007;
        public static int setting_name_carbox_en                          = 2131951983;
        public static int setting_name_carped_en                          = 2131951984;
        public static int setting_name_pedbox_en                          = 2131952008;
        public static int setting_name_lane_en                            = 2131951999;
        public static int setting_name_adas_sensitivity                   = 2131951975;
        public static int setting_group_name_bsd                          = 2131951969;
        public static int setting_name_bsd_en                             = 2131951980;
        public static int setting_name_bsd_sensitivity                    = 2131951981;
        public static int setting_name_bsd_area                           = 2131951979;
        public static int setting_group_name_timelapse                    = 2131951972;
        public static int setting_group_name_park                         = 2131951970;
        public static int settings_name_auto                              = 2131952022;
        public static int settings_name_off                               = 2131952027;
        public static int setting_name_item_low                           = 2131951993;
        public static int setting_name_item_middle                        = 2131951994;
        public static int setting_name_item_high                          = 2131951992;
        public static int setting_name_item_very_high                     = 2131951997;
        public static int settings_name_auto_poweroff                     = 2131952023;
        public static int setting_name_key_tone                           = 2131951998;
        public static int setting_name_speaker                            = 2131952014;
        public static int setting_name_item_front                         = 2131951991;
        public static int setting_name_item_back                          = 2131951990;
        public static int settings_name_preview_back_mirr                 = 2131952028;
        public static int settings_name_rec_back_mirr                     = 2131952029;
        public static int settings_name_light_fre                         = 2131952026;
        public static int settings_name_screen_standby                    = 2131952030;
        public static int setting_name_bd_tone_lang                       = 2131951977;
        public static int setting_name_item_on                            = 2131951996;
        public static int setting_name_item_off                           = 2131951995;
        public static int setting_name_rec                                = 2131952009;
        public static int setting_name_rec_resolution_reboot              = 2131952012;
        public static int settings_name_bsd                               = 2131952024;
        public static int settings_name_adas                              = 2131952021;
        public static int setting_name_bsd_aimode                         = 2131951978;
        public static int setting_name_bsd_testmode                       = 2131951982;
        public static int setting_name_adas_aimode                        = 2131951973;
        public static int setting_name_adas_testmode                      = 2131951976;
        public static int setting_name_gsr_sensitivity                    = 2131951988;
        public static int settings_name_language                          = 2131952025;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int box_red = 2131230842;
        public static int box_yellow = 2131230843;
        public static int xbox_blue = 2131231100;
        public static int xbox_red = 2131231101;
        public static int xbox_yellow = 2131231102;
        public static int box_blue = 2131230841;
        public static int ldw_line = 2131230941;
    }

    public static final class xml {
        private xml() {
        }

        public static int accessory_filter = 2132148224;
        public static int network_security_config = 2132148229;
        public static int provider_paths = 2132148230;

    }
}
