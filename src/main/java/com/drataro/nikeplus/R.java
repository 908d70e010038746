package com.drataro.nikeplus;

public final class R {
	public static final class attr {
		public static final int buttonSize = 0x7f01005d;
		public static final int circleCrop = 0x7f010037;
		public static final int colorScheme = 0x7f01005e;
		public static final int imageAspectRatio = 0x7f010036;
		public static final int imageAspectRatioAdjust = 0x7f010035;
		public static final int scopeUris = 0x7f01005f;
	}
	public static final class drawable {
		public static final int btn_close = 0x7f02004d;
		public static final int btn_go = 0x7f020054;
		public static final int close_new = 0x7f02005d;
		public static final int close_popup = 0x7f02005e;
		public static final int common_full_open_on_phone = 0x7f02005f;
		public static final int common_google_signin_btn_icon_dark = 0x7f020060;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020061;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020062;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020063;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020064;
		public static final int common_google_signin_btn_icon_light = 0x7f020065;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f020066;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020067;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020068;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f020069;
		public static final int common_google_signin_btn_text_dark = 0x7f02006a;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f02006b;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02006c;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02006d;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f02006e;
		public static final int common_google_signin_btn_text_light = 0x7f02006f;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f020070;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020071;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020072;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f020073;
		public static final int common_ic_googleplayservices = 0x7f020074;
		public static final int common_plus_signin_btn_icon_dark = 0x7f020075;
		public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020076;
		public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020077;
		public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020078;
		public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020079;
		public static final int common_plus_signin_btn_icon_light = 0x7f02007a;
		public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02007b;
		public static final int common_plus_signin_btn_icon_light_focused = 0x7f02007c;
		public static final int common_plus_signin_btn_icon_light_normal = 0x7f02007d;
		public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02007e;
		public static final int common_plus_signin_btn_text_dark = 0x7f02007f;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020080;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f020081;
		public static final int common_plus_signin_btn_text_dark_normal = 0x7f020082;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020083;
		public static final int common_plus_signin_btn_text_light = 0x7f020084;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f020085;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f020086;
		public static final int common_plus_signin_btn_text_light_normal = 0x7f020087;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f020088;
		public static final int logo = 0x7f0200a1;
		public static final int logo_01 = 0x7f0200a2;
		public static final int nike_event = 0x7f0200af;
		public static final int pms_bg_popup = 0x7f0200b7;
		public static final int pms_btn_rich_close = 0x7f0200b8;
		public static final int pms_btn_rich_close_off = 0x7f0200b9;
		public static final int pms_btn_text_close = 0x7f0200ba;
		public static final int pms_btn_text_close_off = 0x7f0200bb;
		public static final int pms_btn_text_detail = 0x7f0200bc;
		public static final int pms_btn_text_detail_off = 0x7f0200bd;
		public static final int pms_img_logo = 0x7f0200be;
		public static final int pms_img_logo_01 = 0x7f0200bf;
		public static final int pms_img_x = 0x7f0200c0;
		public static final int text_bg_new = 0x7f0200dc;
		public static final int top_bg = 0x7f0200df;
	}
	public static final class id {
		public static final int adjust_height = 0x7f0d0025;
		public static final int adjust_width = 0x7f0d0026;
		public static final int auto = 0x7f0d0032;
		public static final int dark = 0x7f0d0033;
		public static final int icon_only = 0x7f0d002f;
		public static final int imageView1 = 0x7f0d00a2;
		public static final int imageView2 = 0x7f0d00da;
		public static final int light = 0x7f0d0034;
		public static final int none = 0x7f0d0018;
		public static final int pms_btn_close = 0x7f0d00d8;
		public static final int pms_btn_detail = 0x7f0d00d9;
		public static final int pms_img = 0x7f0d00d5;
		public static final int pms_prg = 0x7f0d00d7;
		public static final int pms_title_msg = 0x7f0d00db;
		public static final int pms_txt_msg = 0x7f0d00dc;
		public static final int pms_wv = 0x7f0d00d6;
		public static final int standard = 0x7f0d0030;
		public static final int wide = 0x7f0d0031;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0004;
	}
	public static final class string {
		public static final int common_google_play_services_api_unavailable_text = 0x7f070013;
		public static final int common_google_play_services_enable_button = 0x7f070014;
		public static final int common_google_play_services_enable_text = 0x7f070015;
		public static final int common_google_play_services_enable_title = 0x7f070016;
		public static final int common_google_play_services_install_button = 0x7f070017;
		public static final int common_google_play_services_install_text_phone = 0x7f070018;
		public static final int common_google_play_services_install_text_tablet = 0x7f070019;
		public static final int common_google_play_services_install_title = 0x7f07001a;
		public static final int common_google_play_services_invalid_account_text = 0x7f07001b;
		public static final int common_google_play_services_invalid_account_title = 0x7f07001c;
		public static final int common_google_play_services_network_error_text = 0x7f07001d;
		public static final int common_google_play_services_network_error_title = 0x7f07001e;
		public static final int common_google_play_services_notification_ticker = 0x7f07001f;
		public static final int common_google_play_services_resolution_required_text = 0x7f070020;
		public static final int common_google_play_services_resolution_required_title = 0x7f070021;
		public static final int common_google_play_services_restricted_profile_text = 0x7f070022;
		public static final int common_google_play_services_restricted_profile_title = 0x7f070023;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f070024;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f070025;
		public static final int common_google_play_services_unknown_issue = 0x7f070026;
		public static final int common_google_play_services_unsupported_text = 0x7f070027;
		public static final int common_google_play_services_unsupported_title = 0x7f070028;
		public static final int common_google_play_services_update_button = 0x7f070029;
		public static final int common_google_play_services_update_text = 0x7f07002a;
		public static final int common_google_play_services_update_title = 0x7f07002b;
		public static final int common_google_play_services_updating_text = 0x7f07002c;
		public static final int common_google_play_services_updating_title = 0x7f07002d;
		public static final int common_google_play_services_wear_update_text = 0x7f07002e;
		public static final int common_open_on_phone = 0x7f07002f;
		public static final int common_signin_button_text = 0x7f070030;
		public static final int common_signin_button_text_long = 0x7f070031;
		public static final int pms_txt_cancel = 0x7f07005c;
		public static final int pms_txt_detail = 0x7f07005d;
	}
	public static final class style {
		public static final int Theme_Default = 0x7f0a0015;
		public static final int Theme_FullScreen = 0x7f0a0016;
		public static final int Theme_NoTitle = 0x7f0a0017;
		public static final int push_popup_theme = 0x7f0a0018;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = { 0x7f010035, 0x7f010036, 0x7f010037 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = { 0x7f01005d, 0x7f01005e, 0x7f01005f };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
	public static final class layout {
		public static final int pms_rich_popup = 0x7f030034;
		public static final int pms_text_popup = 0x7f030035;
		public static final int pms_text_popup_new = 0x7f030036;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark = 0x7f0c005f;
		public static final int common_google_signin_btn_text_dark_default = 0x7f0c0017;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c0018;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0c0019;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c001a;
		public static final int common_google_signin_btn_text_light = 0x7f0c0060;
		public static final int common_google_signin_btn_text_light_default = 0x7f0c001b;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0c001c;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0c001d;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0c001e;
		public static final int common_plus_signin_btn_text_dark = 0x7f0c0061;
		public static final int common_plus_signin_btn_text_dark_default = 0x7f0c001f;
		public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0c0020;
		public static final int common_plus_signin_btn_text_dark_focused = 0x7f0c0021;
		public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0c0022;
		public static final int common_plus_signin_btn_text_light = 0x7f0c0062;
		public static final int common_plus_signin_btn_text_light_default = 0x7f0c0023;
		public static final int common_plus_signin_btn_text_light_disabled = 0x7f0c0024;
		public static final int common_plus_signin_btn_text_light_focused = 0x7f0c0025;
		public static final int common_plus_signin_btn_text_light_pressed = 0x7f0c0026;
	}
}
