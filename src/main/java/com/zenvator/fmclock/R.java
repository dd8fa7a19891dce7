package com.zenvator.fmclock;

/*
 * Resource identifier constants, grouped by resource type.
 */
public final class R {
	public static final class anim {
		public static final int appear_to_top = 0x7f040000;
		
		public static final int cache_hint_disappear_anim = 0x7f040001;
		
		public static final int fade_in = 0x7f040002;
		
		public static final int fade_in_from_bottom = 0x7f040003;
		
		public static final int fade_out = 0x7f040004;
		
		public static final int fade_out_from_bottom = 0x7f040005;
		
		public static final int fade_out_scale_bigger = 0x7f040006;
		
		public static final int fade_out_scale_bigger2 = 0x7f040007;
		
		public static final int fade_top_out = 0x7f040008;
		
		public static final int hold = 0x7f040009;
		
		public static final int left_in = 0x7f04000a;
		
		public static final int left_out = 0x7f04000b;
		
		public static final int main_switcher_in_anim = 0x7f04000c;
		
		public static final int main_switcher_out_to_left = 0x7f04000d;
		
		public static final int main_switcher_out_to_right = 0x7f04000e;
		
		public static final int navigator_hide = 0x7f04000f;
		
		public static final int navigator_show = 0x7f040010;
		
		public static final int only_scale_in = 0x7f040011;
		
		public static final int only_scale_out = 0x7f040012;
		
		public static final int play_list_level2_children_item_popup_layout_anim = 0x7f040013;
		
		public static final int progress_round = 0x7f040014;
		
		public static final int right_in = 0x7f040015;
		
		public static final int right_out = 0x7f040016;
		
		public static final int right_out_no_effect = 0x7f040017;
		
		public static final int scale_for_slide_out = 0x7f040018;
		
		public static final int scale_in = 0x7f040019;
		
		public static final int scale_out = 0x7f04001a;
		
		public static final int slide_in_from_bottom = 0x7f04001b;
		
		public static final int slide_in_from_left = 0x7f04001c;
		
		public static final int slide_in_from_right = 0x7f04001d;
		
		public static final int slide_in_from_top = 0x7f04001e;
		
		public static final int slide_out_to_bottom = 0x7f04001f;
		
		public static final int slide_out_to_left = 0x7f040020;
		
		public static final int slide_out_to_right = 0x7f040021;
		
		public static final int slide_out_to_top = 0x7f040022;
		
		public static final int slide_out_to_top_and_scale = 0x7f040023;
		
		public static final int top_to_disappear = 0x7f040024;
		
		public static final int translate = 0x7f040025;
		
		public static final int umeng_socialize_fade_in = 0x7f040026;
		
		public static final int umeng_socialize_fade_out = 0x7f040027;
		
		public static final int umeng_socialize_shareboard_animation_in = 0x7f040028;
		
		public static final int umeng_socialize_shareboard_animation_out = 0x7f040029;
		
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f04002a;
		
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f04002b;
		
		public static final int zoom_out = 0x7f04002c;

	}
	public static final class array {
		public static final int select_dialog_duartion=0x7f070002;
		
		public static final int select_dialog_duartion_value=0x7f070003;
		
		public static final int select_dialog_week=0x7f070000;
		
		public static final int select_dialog_week_value=0x7f070001;
		
		public static final int sleep_select_dialog_attenuation= 0x7f070006;
		
		public static final int sleep_select_dialog_attenuation_value= 0x7f070007;
		
		public static final int sleep_select_dialog_duartion= 0x7f070004;
		
		public static final int sleep_select_dialog_duartion_value= 0x7f070005;
		
		public static final int UMageList=0x7f070008;
		
		public static final int UMgenderList=0x7f070009;


	}
	public static final class attr {

		public static final int border_inside_color=0x7f010001;
		
		public static final int border_outside_color=0x7f010002;
		
		public static final int border_thickness=0x7f010000;
		
		public static final int cus_h=0x7f010004;
		
		public static final int cus_w=0x7f010003;
		
		public static final int rb_color=0x7f010005;
		
		public static final int rb_duration=0x7f010008;
		
		public static final int rb_radius=0x7f010007;
		
		public static final int rb_rippleAmount=0x7f010009;
		
		public static final int rb_scale=0x7f01000a;
		
		public static final int rb_strokeWidth=0x7f010006;
		
		public static final int rb_type=0x7f01000b;

	}
	public static final class color {
		
		public static final int alarm_list_background=0x7f080008;
		
		public static final int alarm_setting_gray_green=0x7f08001e;
		
		public static final int alarm_setting_pink=0x7f08001f;
		
		public static final int all_login_bg=0x7f080027;
		
		public static final int banner=0x7f08001b;
		
		public static final int banner1=0x7f08001c;
		
		public static final int bg_color_ededed=0x7f080019;
		
		public static final int black=0x7f080006;
		
		public static final int bottom_item_line_color=0x7f080000;
		
		public static final int bottom_item_text_selector=0x7f080038;
		
		public static final int cell_bg_color_off=0x7f080004;
		
		public static final int cell_bg_color_on=0x7f080005;
		
		public static final int dimgrey=0x7f080022;
		
		public static final int gray=0x7f080021;
		
		public static final int hint=0x7f08002a;
		
		public static final int home_wake_bottom_buttom=0x7f080028;
		
		public static final int item_isshard_grid_color=0x7f080024;
		
		public static final int list_item_color=0x7f080023;
		
		public static final int login_bottom_bg_color=0x7f080025;
		
		public static final int navgator_text_color =0x7f080039;
		
		public static final int navigator_focus=0x7f08001a;
		
		public static final int play_list_level2_children_item_bgcolor1=0x7f080009;
		
		public static final int play_list_level2_children_item_bgcolor2=0x7f08000a;
		
		public static final int play_list_level2_parent_item_text_color_normal=0x7f08000c;
		
		public static final int play_list_level2_parent_item_text_color_pressed=0x7f08000b;
		
		public static final int player_sleep_while_text_color=0x7f08003a;
		
		public static final int red=0x7f08001d;
		
		public static final int ring_record_list_item_bgcolor1=0x7f08000e;
		
		public static final int ring_record_list_item_bgcolor2=0x7f08000f;
		
		public static final int ring_record_list_item_bgcolor_clicked=0x7f080010;
		
		public static final int ring_record_list_item_bgcolor_not_clicked=0x7f080011;
		
		public static final int rington_selected_text_color=0x7f08003b;
		
		public static final int rington_text_color=0x7f08003c;
		
		public static final int rippelColor=0x7f080026;
		
		public static final int rosybrown=0x7f080020;
	

		public static final int sleep_play_content_name_color=0x7f080029;
		
		public static final int text_background_bright_blue=0x7f080018;
		
		public static final int text_bright_blue=0x7f080017;
		
		public static final int text_focus_gray_blur_white=0x7f08003d;
		
		public static final int text_pink=0x7f080014;
		
		public static final int text_transparent_pink=0x7f080015;
		
		public static final int title_button_color_gray=0x7f080002;
		
		public static final int title_button_color_gray2=0x7f080003;
		
		public static final int title_color_white=0x7f080001;
		
		public static final int transparent=0x7f08000d;
	
		public static final int transparent_background=0x7f080012;
		
		public static final int transparent_color=0x7f080013;
		
		public static final int tv_focus_pink_blur_white=0x7f08003e;
		
		public static final int umeng_socialize_color_group=0x7f08002c;
		
		public static final int umeng_socialize_comments_bg=0x7f08002b;
		
		public static final int umeng_socialize_divider=0x7f08002f;
		
		public static final int umeng_socialize_edit_bg=0x7f080036;
		
		public static final int umeng_socialize_grid_divider_line=0x7f080037;
		
		public static final int umeng_socialize_list_item_bgcolor=0x7f08002e;
		
		public static final int umeng_socialize_list_item_textcolor=0x7f08002d;
		
		public static final int umeng_socialize_text_friends_list=0x7f080032;
		
		public static final int umeng_socialize_text_share_content=0x7f080033;
		
		public static final int umeng_socialize_text_time=0x7f080030;
		
		public static final int umeng_socialize_text_title=0x7f080031;
		
		public static final int umeng_socialize_text_ucenter=0x7f080035;
		
		public static final int umeng_socialize_ucenter_bg=0x7f080034;
		
		public static final int white=0x7f080016;
	
		public static final int yellow=0x7f080007;
		
	}
	public static final class dimen {
		
		public static final int activity_horizontal_margin=0x7f09000d;
		
		public static final int activity_vertical_margin=0x7f09000e;
		
		public static final int alphabet_size=0x7f090012;
		
		public static final int home_sleep_play_time_large_size=0x7f09000b;
		
		public static final int home_sleep_play_time_small_size=0x7f09000c;
		
		public static final int main_switcher_dis=0x7f090005;
		
		public static final int play_list_item_height=0x7f090007;
		
		public static final int play_list_item_pop_height=0x7f090008;
	
		public static final int play_list_level1_item_margin=0x7f090001;
		
		public static final int play_list_level1_item_text_size=0x7f090002;
		
		public static final int play_list_margin_bottom=0x7f09000a;
		
		public static final int play_list_margin_left=0x7f090009;
		
		public static final int player_pause_or_stop_padding=0x7f090003;
		
		public static final int rippleRadius=0x7f090011;
	
		public static final int rippleStrokeWidth=0x7f090010;
		
		public static final int round_clock_view_arc_text_size=0x7f090000;
		
		public static final int round_progress_bar_drag_offset=0x7f090004;
		
		public static final int umeng_socialize_pad_window_height=0x7f090013;
		
		public static final int umeng_socialize_pad_window_width=0x7f090014;
		
		public static final int weather_area_height=0x7f090006;
	
		public static final int zero_margin=0x7f09000f;
		
	}
	public static final class drawable {
		
		public static final int add=0x7f020000;
		
		public static final int add_alarm_68=0x7f020001;
		
		public static final int add_group_ico_pop=0x7f020002;
		
		public static final int add_multi_alarm_clock_guide_page_next=0x7f020003;
		
		public static final int add_multi_guys_alarm_clock=0x7f020004;
		
		public static final int add_new_buddy=0x7f020005;
		
		public static final int add_new_myself_ico=0x7f020006;
		
		public static final int add_new_voice_msg_v7_1=0x7f020007;
		
		public static final int add_user_ico_pop=0x7f020008;
	
		public static final int alarm_before_sleep_settings_bg=0x7f020009;
		
		public static final int alarm_before_sleep_settings_split_bg=0x7f02000a;
		
		public static final int alarm_day=0x7f02000b;
		
		public static final int alarm_day_dis=0x7f02000c;
		
		public static final int alarm_gv_item_del=0x7f02000d;
		
		public static final int alarm_night=0x7f02000e;
	
		public static final int alarm_night_dis=0x7f02000f;
		
		public static final int alarm_off=0x7f020010;
		
		public static final int alarm_on=0x7f020011;
		
		public static final int alarm_setting_bg1=0x7f020012;
		
		public static final int alarm_setting_card_1=0x7f020013;
		
		public static final int alarm_setting_card_2=0x7f020014;
		
		public static final int alarm_setting_card_3=0x7f020015;
	
		public static final int alarm_setting_item_content_off=0x7f020016;
		
		public static final int alarm_setting_item_content_on=0x7f020017;
		
		public static final int alarm_setting_item_date_off=0x7f020018;
		
		public static final int alarm_setting_item_date_on=0x7f020019;
		
		public static final int alarm_setting_item_force_off=0x7f02001a;
	
		public static final int alarm_setting_item_force_on=0x7f02001b;
		
		public static final int alarm_setting_item_friend_off=0x7f02001c;
		
		public static final int alarm_setting_item_friend_on=0x7f02001d;
		
		public static final int alarm_setting_item_ring_off=0x7f02001e;
		
		public static final int alarm_setting_item_ring_on=0x7f02001f;
	
		public static final int alarm_setting_item_weather_off=0x7f020020;
		
		public static final int alarm_setting_item_weather_on=0x7f020021;
		
		public static final int alarm_setting_tip_5_4_1=0x7f020022;
		
		public static final int alarm_setting_tip_5_4_2=0x7f020023;
		
		public static final int alarm_setting_tip_5_4_3=0x7f020024;
		
		public static final int alarm_setting_tip_5_4_4=0x7f020025;
	
		public static final int alarm_settings_bg=0x7f020026;
		
		public static final int alarm_settings_bg_img=0x7f020027;
		
		public static final int alarm_settings_duration_progress=0x7f020028;
		
		public static final int alarm_settings_duration_progress_bg=0x7f020029;
		
		public static final int alarm_settings_duration_progress_fg=0x7f02002a;
	
		public static final int alarm_settings_duration_progress_thumb=0x7f02002b;
		
		public static final int alarm_settings_ring_normal=0x7f02002c;
		
		public static final int alarm_settings_ring_pressed=0x7f02002d;
		
		public static final int alarm_settings_ring_selector=0x7f02002e;
	
		public static final int alarm_settings_select_arrow=0x7f02002f;
		
		public static final int alarm_settings_select_bg=0x7f020030;
		
		public static final int alarm_settings_time_bg=0x7f020031;
		
		public static final int alarm_settings_title_cancel=0x7f020032;
	
		public static final int alarm_settings_title_ok=0x7f020033;
		
		public static final int alarm_settings_weekdays_normal=0x7f020034;
		
		public static final int alarm_settings_weekdays_pressed=0x7f020035;
		
		public static final int alarm_settings_weekdays_selector=0x7f020036;
	
		public static final int alarm_switch_off=0x7f020037;
		
		public static final int alarm_switch_on=0x7f020038;
		
		public static final int alert_dialog_icon=0x7f020039;
		
		public static final int app_list_corner_bg=0x7f02003a;
	
		public static final int app_list_corner_round=0x7f02003b;
		
		public static final int app_list_corner_round_bottom=0x7f02003c;
		
		public static final int app_list_corner_round_center=0x7f02003d;
		
		public static final int app_list_corner_round_top=0x7f02003e;
	
		public static final int apply_fmid_selector=0x7f02003f;
		
		public static final int arrow=0x7f020040;
		
		public static final int arrow_1=0x7f020041;
		
		public static final int arrow_2=0x7f020042;
		
		public static final int arrow_down=0x7f020043;
		
		public static final int arrow_lelft_back=0x7f020044;
	
		public static final int arrow_lelft_gray=0x7f020045;
		
		public static final int arrow_r_gray=0x7f020046;
		
		public static final int arrow_right_enter=0x7f020047;
		
		public static final int arrow_up=0x7f020048;
	
		public static final int back_3_8=0x7f020049;
		
		public static final int bed_friend_seacher=0x7f02004a;
		
		public static final int beijing_xiezi=0x7f02004b;
		
		public static final int bendi_top_bg=0x7f02004c;
		
		public static final int bg=0x7f02004d;
	
		public static final int bg_arrow_l=0x7f02004e;
		
		public static final int bg_arrow_r=0x7f02004f;
		
		public static final int black_buddy=0x7f020050;
		
		public static final int bord_gray_line=0x7f020051;
		
		public static final int bord_pink_line=0x7f020052;
		
		public static final int bottom_bar_icon_set_selector=0x7f020053;
	
		public static final int bottom_bar_icon_sleepclock_selector=0x7f020054;
		
		public static final int bottom_bar_icon_upclock_selector=0x7f020055;
	
		public static final int btn_bg_cache_list=0x7f020056;
		
		public static final int buddy_name_edit=0x7f020057;
		
		public static final int bullet_red=0x7f020058;
		
		public static final int bullet_white=0x7f020059;
		
		public static final int cache_tip_arrow=0x7f02005a;
		
		public static final int car_icon=0x7f02005b;
		
		public static final int car_icon_s=0x7f02005c;
		
		public static final int card_1=0x7f02005d;
		
		public static final int card_2=0x7f02005e;
		
		public static final int card_3=0x7f02005f;
		
		public static final int change_myself_ico=0x7f020060;
		
		public static final int check2_3_8=0x7f020061;
		
		public static final int check_3_8=0x7f020062;
		
		public static final int checkbox_selector=0x7f020063;
		
		public static final int chengyugushi_sec=0x7f020064;
		
		public static final int choose_content_bg=0x7f020065;
		
		public static final int circle_black=0x7f020066;
		
		public static final int circle_gray=0x7f020067;
		
		public static final int circle_solid_gray_white_1=0x7f020068;
		
		public static final int circle_solid_gray_white_in_alarm_setting=0x7f020069;
		
		public static final int circle_stroke_gray_white_1=0x7f02006a;
		
		public static final int circle_stroke_gray_white_in_alarm_setting=0x7f02006b;
		public static final int circle_stroke_pink=0x7f02006c;
		
		public static final int cities_group_item_collapsed=0x7f02006d;
		
		public static final int cities_group_item_expanded=0x7f02006e;
		
		public static final int common_listview_headview_red_arrow=0x7f02006f;
		
		public static final int common_progressbar=0x7f020070;
		
		public static final int corner_bg=0x7f020071;
		
		public static final int corner_bg_alram_setting=0x7f020072;
		
		public static final int corner_bg_blue=0x7f020073;
		
		public static final int corner_bg_pink=0x7f020074;
		
		public static final int corner_bright_blue_bg=0x7f020075;
		
		public static final int corner_bright_green_bg=0x7f020076;
		
		public static final int corner_circle_bg=0x7f020077;
		
		public static final int corner_circle_sleep_while_bg=0x7f020078;
		
		public static final int corner_circle_sleep_while_bg1=0x7f020079;
		
		public static final int corner_circle_sleep_while_bg2=0x7f02007a;
		public static final int 
		default_show_shat =0x7f02007b;
		
		public static final int del_buddy=0x7f02007c;
		
		public static final int del_icon=0x7f02007d;
		
		public static final int dialog_divider_horizontal_light=0x7f02007e;
		
		public static final int dialog_menu_bg=0x7f02007f;
		
		public static final int dingshiyuyintixing_sec=0x7f020080;
		
		public static final int dongwuxiangduilun_sec=0x7f020081;
		
		public static final int dots_set=0x7f020082;
		
		public static final int down_circle=0x7f020083;
		
		public static final int edit=0x7f020084;
		
		public static final int edit_text_cursor_drawable=0x7f020085;
		
		public static final int edittext_black_bg=0x7f020086;
		
		public static final int end_play_back_ico=0x7f020087;
		
		public static final int end_play_play=0x7f020088;
		
		public static final int end_play_stop=0x7f020089;
		
		public static final int fahongbao_bg1 = 0x7f02008a;
		
		public static final int focus_alpha_blur_trasparent=0x7f02008b;
		
		public static final int focus_gray_blur_white=0x7f02008c;
		
		public static final int focus_pink_blur_white=0x7f02008d;
		
		public static final int force_alarm_level1_off=0x7f02008e;
		
		public static final int force_alarm_level1_on=0x7f02008f;
		
		public static final int force_alarm_level2_off=0x7f020090;
		
		public static final int force_alarm_level2_on=0x7f020091;
		
		public static final int force_alarm_level3_off=0x7f020092;
		
		public static final int force_alarm_level3_on=0x7f020093;
		
		public static final int frment_top_bg=0x7f020094;
		
		public static final int gradient_sleeping_bg=0x7f020095;
		
		public static final int gradient_wake_and_alarm_setting_bg=0x7f020096;
		
		public static final int gray_arrow_alarm_setting=0x7f020097;
		
		public static final int gray_bg_button_selecor=0x7f020098;
		
		public static final int gray_bg_edittext_selecor=0x7f020099;
		
		public static final int gray_bg_imageview_selecor=0x7f02009a;
		
		public static final int grid_item_add=0x7f02009b;
		
		public static final int grid_item_remove=0x7f02009c;
		
		public static final int group_alarm_68=0x7f02009d;
		
		public static final int group_time_off=0x7f02009e;
		
		public static final int group_time_on=0x7f02009f;
		
		public static final int guide_1=0x7f0200a0;
		public static final int guide_2=0x7f0200a1;
		public static final int guide_3=0x7f0200a2;
		public static final int head_icon=0x7f0200a3;
		public static final int help_6_8=0x7f0200a4;
		public static final int holder_bg=0x7f0200a5;
		public static final int holder_bg1=0x7f0200a6;
		public static final int home_add_alarm=0x7f0200a7;
		public static final int home_add_alarm_2=0x7f0200a8;
		public static final int home_add_shared_alarm=0x7f0200a9;
		public static final int home_sleep_arrow=0x7f0200aa;
		public static final int home_sleep_bg=0x7f0200ab;
		public static final int home_sleep_divider=0x7f0200ac;
		public static final int home_sleep_next=0x7f0200ad;
		public static final int home_sleep_next_btn=0x7f0200ae;
		public static final int home_sleep_pause=0x7f0200af;
		public static final int home_sleep_pause_btn=0x7f0200b0;
		public static final int home_sleep_play=0x7f0200b1;
		public static final int home_sleep_play_btn=0x7f0200b2;
		public static final int home_sleep_round_progressbar1=0x7f0200b3;
		public static final int home_sleep_settings=0x7f0200b4;
		public static final int home_sleep_stop=0x7f0200b5;
		public static final int home_sleep_stop_btn=0x7f0200b6;
		public static final int home_wake_add1=0x7f0200b7;
		public static final int home_wake_add2=0x7f0200b8;
		public static final int home_wake_add3=0x7f0200b9;
		public static final int home_wake_alarm_list=0x7f0200ba;
		public static final int home_wake_clock=0x7f0200bb;
		public static final int home_wake_guide_bg=0x7f0200bc;
		public static final int home_wake_play=0x7f0200bd;
		public static final int home_wake_play_content_line=0x7f0200be;
		public static final int home_wake_play_content_next=0x7f0200bf;
		public static final int home_wake_settings=0x7f0200c0;
		public static final int home_wake_stop=0x7f0200c1;
		public static final int ic_action_delete=0x7f0200c2;
		public static final int ic_launcher=0x7f0200c3;
		public static final int ic_msg_v7_1=0x7f0200c4;
		public static final int ic_user_info_add_friend=0x7f0200c5;
		public static final int ic_user_my_friend_and_group=0x7f0200c6;
		public static final int ic_user_my_messages=0x7f0200c7;
		public static final int icon_arrow=0x7f0200c8;
		public static final int icon_bg01_3_8=0x7f0200c9;
		public static final int icon_bg02_3_8=0x7f0200ca;
		public static final int icon_bg03_3_8=0x7f0200cb;
		public static final int icon_bg04_3_8=0x7f0200cc;
		public static final int icon_bg05_3_8=0x7f0200cd;
		public static final int icon_bg06_3_8=0x7f0200ce;
		public static final int icon_bg07_3_8=0x7f0200cf;
		public static final int icon_bg08_3_8=0x7f0200d0;
		public static final int icon_clock_name=0x7f0200d1;
		public static final int icon_clock_setup=0x7f0200d2;
		public static final int icon_getup_clock=0x7f0200d3;
		public static final int icon_haoyounaozhong=0x7f0200d4;
		public static final int icon_next=0x7f0200d5;
		public static final int icon_pause=0x7f0200d6;
		public static final int icon_play=0x7f0200d7;
		public static final int icon_repeat_period=0x7f0200d8;
		public static final int icon_ring=0x7f0200d9;
		public static final int icon_setup=0x7f0200da;
		public static final int icon_share_bk=0x7f0200db;
		public static final int icon_share_bk_setting=0x7f0200dc;
		public static final int icon_sleep_clock=0x7f0200dd;
		public static final int icon_stop=0x7f0200de;
		public static final int input_play_list_name_button_selector=0x7f0200df;
		public static final int input_play_list_name_button_selector2=0x7f0200e0;
		public static final int input_play_list_name_button_selector3=0x7f0200e1;
		public static final int input_play_list_name_button_selector4=0x7f0200e2;
		public static final int input_play_list_name_button_selector5=0x7f0200e3;
		public static final int input_play_list_name_button_selector6=0x7f0200e4;
		public static final int input_play_list_name_button_selector7=0x7f0200e5;
		public static final int input_play_list_name_button_selector8=0x7f0200e6;
		public static final int input_play_list_name_button_selector_userinfo_no=0x7f0200e7;
		public static final int input_play_list_name_button_selector_userinfo_yes=0x7f0200e8;
		public static final int iocn_rec_3_8=0x7f0200e9;
		public static final int jiazhai_1=0x7f0200ea;
		public static final int jiazhai_2=0x7f0200eb;
		public static final int jiazhai_3=0x7f0200ec;
		public static final int jiazhai_4=0x7f0200ed;
		public static final int jinritianqi_sec=0x7f0200ee;
		public static final int launch=0x7f0200ef;
		public static final int left_dialog_reference_blue=0x7f0200f0;
		public static final int left_dialog_reference_white=0x7f0200f1;
		public static final int level01_3_8=0x7f0200f2;
		public static final int level02_3_8=0x7f0200f3;
		public static final int level03_3_8=0x7f0200f4;
		public static final int level04_3_8=0x7f0200f5;
		public static final int level05_3_8=0x7f0200f6;
		public static final int level06_3_8=0x7f0200f7;
		public static final int level07_3_8=0x7f0200f8;
		public static final int level08_3_8=0x7f0200f9;
		public static final int level09_3_8=0x7f0200fa;
		public static final int level10_3_8=0x7f0200fb;
		public static final int level11_3_8=0x7f0200fc;
		public static final int linear_gradient_dark_to_transparent=0x7f0200fd;
		public static final int linear_gradient_transparent_to_dark=0x7f0200fe;
		public static final int linear_gradient_transparent_to_fade_into_bg_color=0x7f0200ff;
		public static final int list_3_8=0x7f020100;
		public static final int list_view_selecor=0x7f020101;
		public static final int loading=0x7f020102;
		public static final int loading_big=0x7f020103;
		public static final int loading_little=0x7f020104;
		public static final int locate=0x7f020105;
		public static final int logo_2_light_gray=0x7f020106;
		public static final int main_intro=0x7f020107;
	}
}
