package com.misano.rxdownload;

public final class R {
    public static final class attr {
        public static final int font = 2130968863;
        public static final int fontProviderAuthority = 2130968865;
        public static final int fontProviderCerts = 2130968866;
        public static final int fontProviderFetchStrategy = 2130968867;
        public static final int fontProviderFetchTimeout = 2130968868;
        public static final int fontProviderPackage = 2130968869;
        public static final int fontProviderQuery = 2130968870;
        public static final int fontStyle = 2130968871;
        public static final int fontWeight = 2130968872;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099808;
        public static final int notification_icon_bg_color = 2131099809;
        public static final int notification_material_background_media_default_color = 2131099810;
        public static final int primary_text_default_material_dark = 2131099815;
        public static final int ripple_material_light = 2131099820;
        public static final int secondary_text_default_material_dark = 2131099821;
        public static final int secondary_text_default_material_light = 2131099822;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165268;
        public static final int compat_button_inset_vertical_material = 2131165269;
        public static final int compat_button_padding_horizontal_material = 2131165270;
        public static final int compat_button_padding_vertical_material = 2131165271;
        public static final int compat_control_corner_material = 2131165272;
        public static final int notification_action_icon_size = 2131165331;
        public static final int notification_action_text_size = 2131165332;
        public static final int notification_big_circle_margin = 2131165333;
        public static final int notification_content_margin_start = 2131165334;
        public static final int notification_large_icon_height = 2131165335;
        public static final int notification_large_icon_width = 2131165336;
        public static final int notification_main_column_padding_top = 2131165337;
        public static final int notification_media_narrow_margin = 2131165338;
        public static final int notification_right_icon_size = 2131165339;
        public static final int notification_right_side_padding_top = 2131165340;
        public static final int notification_small_icon_background_padding = 2131165341;
        public static final int notification_small_icon_size_as_large = 2131165342;
        public static final int notification_subtext_size = 2131165343;
        public static final int notification_top_pad = 2131165344;
        public static final int notification_top_pad_large_text = 2131165345;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131230947;
        public static final int notification_bg = 2131230948;
        public static final int notification_bg_low = 2131230949;
        public static final int notification_bg_low_normal = 2131230950;
        public static final int notification_bg_low_pressed = 2131230951;
        public static final int notification_bg_normal = 2131230952;
        public static final int notification_bg_normal_pressed = 2131230953;
        public static final int notification_icon_background = 2131230954;
        public static final int notification_template_icon_bg = 2131230955;
        public static final int notification_template_icon_low_bg = 2131230956;
        public static final int notification_tile_bg = 2131230957;
        public static final int notify_panel_notification_icon_bg = 2131230958;
    }
    public static final class id {
        public static final int action0 = 2131296272;
        public static final int action_container = 2131296280;
        public static final int action_divider = 2131296282;
        public static final int action_image = 2131296283;
        public static final int action_text = 2131296289;
        public static final int actions = 2131296290;
        public static final int async = 2131296311;
        public static final int blocking = 2131296326;
        public static final int cancel_action = 2131296411;
        public static final int chronometer = 2131296445;
        public static final int end_padder = 2131296546;
        public static final int forever = 2131296620;
        public static final int icon = 2131296660;
        public static final int icon_group = 2131296667;
        public static final int info = 2131296709;
        public static final int italic = 2131296724;
        public static final int line1 = 2131296869;
        public static final int line3 = 2131296871;
        public static final int media_actions = 2131296967;
        public static final int normal = 2131296986;
        public static final int notification_background = 2131297006;
        public static final int notification_main_column = 2131297007;
        public static final int notification_main_column_container = 2131297008;
        public static final int right_icon = 2131297132;
        public static final int right_side = 2131297136;
        public static final int status_bar_latest_event_content = 2131297336;
        public static final int tag_transition_group = 2131297367;
        public static final int text = 2131297380;
        public static final int text2 = 2131297381;
        public static final int time = 2131297396;
        public static final int title = 2131297399;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }
    public static final class layout {
        public static final int notification_action = 2131427489;
        public static final int notification_action_tombstone = 2131427490;
        public static final int notification_media_action = 2131427491;
        public static final int notification_media_cancel_action = 2131427492;
        public static final int notification_template_big_media = 2131427493;
        public static final int notification_template_big_media_custom = 2131427494;
        public static final int notification_template_big_media_narrow = 2131427495;
        public static final int notification_template_big_media_narrow_custom = 2131427496;
        public static final int notification_template_custom_big = 2131427497;
        public static final int notification_template_icon_group = 2131427498;
        public static final int notification_template_lines_media = 2131427499;
        public static final int notification_template_media = 2131427500;
        public static final int notification_template_media_custom = 2131427501;
        public static final int notification_template_part_chronometer = 2131427502;
        public static final int notification_template_part_time = 2131427503;
    }
    public static final class string {
        public static final int app_name = 2131689502;
        public static final int status_bar_notification_info_overflow = 2131689605;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755275;
        public static final int TextAppearance_Compat_Notification_Info = 2131755276;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755277;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755278;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755279;
        public static final int TextAppearance_Compat_Notification_Media = 2131755280;
        public static final int TextAppearance_Compat_Notification_Time = 2131755281;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755282;
        public static final int TextAppearance_Compat_Notification_Title = 2131755283;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755284;
        public static final int Widget_Compat_NotificationActionContainer = 2131755405;
        public static final int Widget_Compat_NotificationActionText = 2131755406;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968863, 2130968871, 2130968872 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
