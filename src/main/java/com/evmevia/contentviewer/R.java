package com.evmevia.contentviewer;

public final class R {
    private R() {}

    public static final class array {
        public static final int day_night_mode_entries = 2130903046;
        public static final int day_night_mode_entry_values = 2130903047;
        public static final int font_size_entries = 2130903049;
        public static final int font_size_entry_values = 2130903050;
        public static final int font_type_entries = 2130903051;
        public static final int font_type_entry_values = 2130903052;
        public static final int rotation_type_entries = 2130903054;
        public static final int rotation_type_entry_values = 2130903055;

        private array() {}
    }

    public static final class attr {
        public static final int image_background = 2130968839;
        public static final int textViewer_textsize = 2130969110;
        public static final int textViewer_typeface = 2130969111;
        public static final int typeface = 2130969147;

        private attr() {}
    }

    public static final class bool {
        public static final int isTablet = 2131034119;
        public static final int is_phone = 2131034120;

        private bool() {}
    }

    public static final class color {
        public static final int background_color = 2131099691;
        public static final int black = 2131099716;
        public static final int black_alpha_40 = 2131099717;
        public static final int black_de = 2131099718;
        public static final int black_solid = 2131099719;
        public static final int black_translucent = 2131099720;
        public static final int black_translucent1 = 2131099721;
        public static final int blue = 2131099722;
        public static final int box_grey = 2131099726;
        public static final int brown_red = 2131099734;
        public static final int btn_color = 2131099737;
        public static final int btn_disable_state_text_color = 2131099739;
        public static final int card_background = 2131099744;
        public static final int card_shadow = 2131099747;
        public static final int cart_bg = 2131099753;
        public static final int colorPrimaryContent = 2131099791;
        public static final int content_viewer_theme_color = 2131099841;
        public static final int cyan = 2131099845;
        public static final int darkGrey = 2131099846;
        public static final int darkergrey = 2131099848;
        public static final int deep_sky_blue = 2131099851;
        public static final int duration_time_color = 2131099878;
        public static final int green = 2131099900;
        public static final int grey = 2131099901;
        public static final int lblListHeader_text_color = 2131099910;
        public static final int lightBlue = 2131099914;
        public static final int lightGreen = 2131099915;
        public static final int lightGrey = 2131099916;
        public static final int light_grey = 2131099917;
        public static final int lightishGrey = 2131099918;
        public static final int lite_blue = 2131099919;
        public static final int messagecolor = 2131099940;
        public static final int msg_color = 2131099941;
        public static final int off_white = 2131099955;
        public static final int orange = 2131099958;
        public static final int overlay_grey = 2131099959;
        public static final int player_topbarColor = 2131099971;
        public static final int primarygreen = 2131099982;
        public static final int progress_background_color = 2131099985;
        public static final int progress_bar_background = 2131099986;
        public static final int progress_bar_color = 2131099988;
        public static final int seekbar_background_color = 2131100007;
        public static final int sky_blue = 2131100013;
        public static final int spinner_color = 2131100015;
        public static final int toc_item_text_color = 2131100046;
        public static final int video_seekbar_progress_color = 2131100062;
        public static final int video_seekbar_secondary_progress_color = 2131100063;
        public static final int volume_seekbar_progress_color = 2131100064;
        public static final int white = 2131100078;
        public static final int white_solid = 2131100079;
        public static final int window_background = 2131100081;

        private color() {}
    }

    public static final class dimen {
        public static final int action_button_height = 2131165283;
        public static final int action_button_min_width = 2131165286;
        public static final int action_button_padding_horizontal = 2131165287;
        public static final int action_button_text_size = 2131165288;
        public static final int activity_horizontal_margin = 2131165299;
        public static final int activity_vertical_margin = 2131165302;
        public static final int bottombar_height = 2131165358;
        public static final int btn_textsize = 2131165383;
        public static final int currtime_textsize = 2131165563;
        public static final int dialog_width = 2131165608;
        public static final int image_height = 2131165824;
        public static final int image_width = 2131165825;
        public static final int item_margin = 2131165830;
        public static final int iv_audio_height_width = 2131165835;
        public static final int iv_fullview_height = 2131165836;
        public static final int iv_fullview_margin_bottom = 2131165837;
        public static final int iv_fullview_width = 2131165838;
        public static final int iv_play = 2131165839;
        public static final int lblListHeader_text_size = 2131165840;
        public static final int lblListItem_padding = 2131165841;
        public static final int lblListItem_textsize = 2131165842;
        public static final int login1_cancel_btn_right_margin = 2131165854;
        public static final int login1_title_left_margin = 2131165855;
        public static final int lv_Expandable_divider_height = 2131165887;
        public static final int lv_Expandable_margin_top = 2131165888;
        public static final int lv_Expandable_width = 2131165889;
        public static final int margin_left_top_arrow = 2131165894;
        public static final int margin_next_prev_btn = 2131165895;
        public static final int mat_button_layout_margin_bottom = 2131165898;
        public static final int mat_button_layout_padding_bottom = 2131165899;
        public static final int mat_button_layout_padding_top = 2131165900;
        public static final int mat_height = 2131165901;
        public static final int mat_layout_padding = 2131165902;
        public static final int mat_layout_width = 2131165903;
        public static final int mat_msg_padding = 2131165904;
        public static final int mat_msg_textsize = 2131165905;
        public static final int mat_msg_top_margin = 2131165906;
        public static final int mat_negative_btn_margin_left = 2131165907;
        public static final int mat_negative_btn_margin_right = 2131165908;
        public static final int mat_pb_left_margin = 2131165909;
        public static final int mat_pb_text_size = 2131165910;
        public static final int mat_pb_top_margin = 2131165911;
        public static final int mat_textsize_btn = 2131165912;
        public static final int mat_title_left_margin = 2131165913;
        public static final int mat_title_textsize = 2131165914;
        public static final int mat_title_top_margin = 2131165915;
        public static final int message_padding = 2131165917;
        public static final int message_textsize = 2131165918;
        public static final int name_margin = 2131165955;
        public static final int offset_more = 2131165983;
        public static final int phone_bottom_bar_buttons_height = 2131166008;
        public static final int phone_bottom_bar_height = 2131166009;
        public static final int phone_current_time_margin = 2131166010;
        public static final int phone_margin_height = 2131166011;
        public static final int phone_movieNameTextSize = 2131166012;
        public static final int phone_seek_bar_height = 2131166013;
        public static final int phone_top_bar_height = 2131166014;
        public static final int phone_volume_btn_right_margin = 2131166015;
        public static final int player_control_right_margin = 2131166029;
        public static final int player_seekbar_height = 2131166030;
        public static final int player_seekbar_width = 2131166031;
        public static final int popup_height = 2131166032;
        public static final int popup_width = 2131166033;
        public static final int price_text_size = 2131166036;
        public static final int rl_progress_bar_padding = 2131166134;
        public static final int rl_scorm_layout_marginLeft = 2131166135;
        public static final int rl_separator_margin_left = 2131166136;
        public static final int rl_separator_width = 2131166137;
        public static final int scorm_list_group_padding = 2131166139;
        public static final int scorm_list_item_height = 2131166140;
        public static final int scrollView1_margintop = 2131166141;
        public static final int seekbar_background_radius = 2131166145;
        public static final int seekbar_height = 2131166146;
        public static final int seekbar_margin = 2131166147;
        public static final int seekbar_progress_radius = 2131166148;
        public static final int small_margin = 2131166170;
        public static final int tablet_bottom_bar_buttons_height = 2131166226;
        public static final int tablet_bottom_bar_height = 2131166227;
        public static final int tablet_current_time_margin = 2131166230;
        public static final int tablet_currtime_textsize = 2131166231;
        public static final int tablet_margin = 2131166232;
        public static final int tablet_margin_height = 2131166233;
        public static final int tablet_movieNameTextSize = 2131166234;
        public static final int tablet_seek_bar_height = 2131166235;
        public static final int tablet_top_bar_height = 2131166236;
        public static final int tablet_volume_btn_right_margin = 2131166237;
        public static final int textTitle_margin_top = 2131166238;
        public static final int textTitle_text_size = 2131166239;
        public static final int textview_data_marginleft = 2131166244;
        public static final int textview_data_textsize = 2131166245;
        public static final int title_textsize = 2131166247;
        public static final int toc_item_margin = 2131166248;
        public static final int toc_item_text_size = 2131166249;
        public static final int ts_video_name_margin = 2131166272;
        public static final int tv_audio = 2131166273;
        public static final int tv_audio_margin_left = 2131166274;
        public static final int tv_audio_margin_top = 2131166275;
        public static final int tv_click_here = 2131166276;
        public static final int tv_click_here_bottom_margin = 2131166277;
        public static final int tv_click_here_top_margin = 2131166278;
        public static final int tv_error = 2131166279;
        public static final int tv_fullview_size = 2131166280;
        public static final int tv_webpage_title_marginleft = 2131166284;
        public static final int tv_webpage_title_textsize = 2131166285;
        public static final int volume_seekbar_padding = 2131166296;
        public static final int volume_seekbar_width = 2131166297;

        private dimen() {}
    }

    public static final class drawable {
        public static final int background_toolbar_translucent = 2131230815;
        public static final int bg_button_normal = 2131230817;
        public static final int bg_button_pressed = 2131230818;
        public static final int bg_popup_01 = 2131230821;
        public static final int bg_popup_02 = 2131230822;
        public static final int bg_popup_03 = 2131230823;
        public static final int btn_fullscreen_exit_selector = 2131230828;
        public static final int btn_fullscreen_selector = 2131230829;
        public static final int btn_pause_selector = 2131230830;
        public static final int btn_play_selector = 2131230831;
        public static final int btn_popup = 2131230832;
        public static final int btn_popup_tap = 2131230833;
        public static final int btn_replay_30sec_selector = 2131230834;
        public static final int btn_replay_selector = 2131230835;
        public static final int button = 2131230836;
        public static final int button_disable_state_text_color_selector = 2131230837;
        public static final int close_button = 2131230913;
        public static final int content_viewer_pager_next_button_selector = 2131230957;
        public static final int content_viewer_pager_prev_button_selector = 2131230958;
        public static final int content_viewer_titlebar_logo = 2131230960;
        public static final int dialog_button_selector = 2131230973;
        public static final int expandable_list_selector = 2131230980;
        public static final int ic_audio = 2131231014;
        public static final int ic_click_here = 2131231031;
        public static final int ic_collapse = 2131231033;
        public static final int ic_error = 2131231077;
        public static final int ic_fullscreen = 2131231097;
        public static final int ic_next_disabled = 2131231260;
        public static final int ic_next_normal = 2131231261;
        public static final int ic_next_pressed = 2131231262;
        public static final int ic_pause = 2131231272;
        public static final int ic_play = 2131231280;
        public static final int ic_previous_disabled = 2131231290;
        public static final int ic_previous_normal = 2131231291;
        public static final int ic_previous_pressed = 2131231292;
        public static final int ic_rewind_10 = 2131231303;
        public static final int ic_star_border = 2131231323;
        public static final int login_btn_cancel = 2131231366;
        public static final int material_card = 2131231375;
        public static final int material_dialog_window = 2131231376;
        public static final int pause_off = 2131231423;
        public static final int pause_off_pressed = 2131231424;
        public static final int play_btn_off = 2131231430;
        public static final int play_btn_off_pressed = 2131231431;
        public static final int replay_30_off = 2131231484;
        public static final int replay_30_off_pressed = 2131231485;
        public static final int reply_off = 2131231486;
        public static final int reply_off_pressed = 2131231487;
        public static final int thumb = 2131231509;
        public static final int vertical_progress_bar = 2131231512;
        public static final int video_seekbar = 2131231514;
        public static final int view_full_screen_off = 2131231515;
        public static final int view_full_screen_off_pressed = 2131231516;
        public static final int view_full_screen_on = 2131231517;
        public static final int view_full_screen_on_pressed = 2131231518;

        private drawable() {}
    }

    public static final class id {
        public static final int audio_player_controls = 2131296305;
        public static final int btn_close = 2131296331;
        public static final int btn_dialog_cancel = 2131296333;
        public static final int btn_dialog_ok = 2131296334;
        public static final int btn_n = 2131296339;
        public static final int btn_next = 2131296340;
        public static final int btn_p = 2131296341;
        public static final int btn_prev = 2131296343;
        public static final int buttonLayout = 2131296361;
        public static final int click_here_parent = 2131296413;
        public static final int contentView = 2131296436;
        public static final int error_msg = 2131296513;
        public static final int error_msg_parent = 2131296514;
        public static final int ff_background = 2131296544;
        public static final int ff_bottom_bar = 2131296545;
        public static final int generic_progress_bar = 2131296564;
        public static final int image_webview = 2131296593;
        public static final int iv_audio_image = 2131296624;
        public static final int iv_click_here = 2131296630;
        public static final int iv_error_msg = 2131296646;
        public static final int iv_fullscreen = 2131296651;
        public static final int iv_fullview_playpause_toggle = 2131296652;
        public static final int iv_logo_image = 2131296660;
        public static final int iv_play_pause = 2131296668;
        public static final int iv_play_pause_toggle = 2131296669;
        public static final int iv_replay = 2131296675;
        public static final int iv_rewind_30_secs = 2131296676;
        public static final int ll_horizontal = 2131296736;
        public static final int ll_parent = 2131296747;
        public static final int ll_vertical = 2131296769;
        public static final int ll_verticalspinner = 2131296770;
        public static final int mainWebView = 2131296784;
        public static final int material_background = 2131296789;
        public static final int menu_option_info = 2131296792;
        public static final int menu_option_setting = 2131296793;
        public static final int menu_option_toc = 2131296794;
        public static final int message = 2131296795;
        public static final int message_content_root = 2131296796;
        public static final int message_content_view = 2131296797;
        public static final int msg = 2131296830;
        public static final int pb_progress = 2131296861;
        public static final int pb_simple_progress = 2131296862;
        public static final int pb_sp_progressbar = 2131296863;
        public static final int pb_vr_progressbar = 2131296864;
        public static final int progress_bar_dialog = 2131296886;
        public static final int rl_audio_player = 2131296919;
        public static final int rl_bottom_bar = 2131296922;
        public static final int rl_common_parent = 2131296930;
        public static final int rl_content_player = 2131296935;
        public static final int rl_fullview_player_control = 2131296944;
        public static final int rl_fullview_text = 2131296945;
        public static final int rl_middle_bar = 2131296952;
        public static final int rl_playerControl = 2131296957;
        public static final int rl_titlebar = 2131296962;
        public static final int rl_top_bar = 2131296964;
        public static final int roboto_black = 2131296968;
        public static final int roboto_black_italic = 2131296969;
        public static final int roboto_bold = 2131296970;
        public static final int roboto_bold_italic = 2131296971;
        public static final int roboto_condensed = 2131296972;
        public static final int roboto_condensed_bold = 2131296973;
        public static final int roboto_condensed_bold_italic = 2131296974;
        public static final int roboto_condensed_italic = 2131296975;
        public static final int roboto_italic = 2131296976;
        public static final int roboto_light = 2131296977;
        public static final int roboto_light_italic = 2131296978;
        public static final int roboto_medium = 2131296979;
        public static final int roboto_medium_italic = 2131296980;
        public static final int roboto_regular = 2131296981;
        public static final int roboto_thin = 2131296982;
        public static final int roboto_thin_italic = 2131296983;
        public static final int sb_progress = 2131297008;
        public static final int title = 2131297095;
        public static final int tvErrorTitle = 2131297112;
        public static final int tv_dialog_msg = 2131297149;
        public static final int tv_dialog_title = 2131297150;
        public static final int tv_elapsed_time = 2131297158;
        public static final int tv_fullview_text = 2131297171;
        public static final int tv_hr_msg = 2131297173;
        public static final int tv_progress_bar_text = 2131297202;
        public static final int tv_status = 2131297216;
        public static final int tv_total_time = 2131297228;
        public static final int tv_vr_spinner_msg = 2131297234;
        public static final int tv_vrmessage = 2131297235;
        public static final int vv_player = 2131297255;
        public static final int webview = 2131297258;
        public static final int youtubeplayerfragment = 2131297267;

        private id() {}
    }

    public static final class layout {
        public static final int audio_player = 2131492908;
        public static final int common_layout = 2131492930;
        public static final int content_player = 2131492935;
        public static final int custom_progress_bar = 2131492939;
        public static final int dialog = 2131492957;
        public static final int htmlwebview_fragment = 2131493007;
        public static final int layout_material_dialog = 2131493011;
        public static final int layout_progress_dialog = 2131493012;
        public static final int player_control = 2131493057;
        public static final int toc_list_item = 2131493079;
        public static final int ts_content_player = 2131493084;
        public static final int ts_player_control = 2131493085;
        public static final int youtube_fragment = 2131493089;

        private layout() {}
    }

    public static final class string {
        public static final int Cancel = 2131820548;
        public static final int Ok = 2131820552;
        public static final int action_settings = 2131820590;
        public static final int app_name = 2131820600;
        public static final int appearance_preferences = 2131820603;
        public static final int audio = 2131820615;
        public static final int brightness_auto_summary = 2131820623;
        public static final int brightness_auto_title = 2131820624;
        public static final int brightness_menu_opt = 2131820625;
        public static final int brightness_preferences = 2131820626;
        public static final int click_here = 2131820718;
        public static final int control_preferences = 2131820797;
        public static final int day_night_mode_dialog_title = 2131820800;
        public static final int day_night_mode_summary = 2131820801;
        public static final int day_night_mode_title = 2131820802;
        public static final int error_message_decrypt_fail = 2131820873;
        public static final int error_scorm_player_missing = 2131820879;
        public static final int fling_use_summary = 2131820899;
        public static final int fling_use_title = 2131820900;
        public static final int font_size_dialog_title = 2131820908;
        public static final int font_size_summary = 2131820909;
        public static final int font_size_title = 2131820910;
        public static final int font_type_dialog_title = 2131820911;
        public static final int font_type_summary = 2131820912;
        public static final int font_type_title = 2131820913;
        public static final int full_screen = 2131820924;
        public static final int fullscreen_off = 2131820925;
        public static final int fullscreen_on = 2131820926;
        public static final int hello_world = 2131820944;
        public static final int info = 2131820955;
        public static final int info_menu_opt = 2131820956;
        public static final int message = 2131821015;
        public static final int misc_preferences = 2131821019;
        public static final int msg_adobe_reader_unavailable = 2131821041;
        public static final int msg_cant_play_audio = 2131821050;
        public static final int msg_cant_play_video = 2131821051;
        public static final int msg_content_available_online = 2131821055;
        public static final int msg_content_unavailable = 2131821058;
        public static final int msg_decrypt_fail = 2131821060;
        public static final int msg_decryption_error_socket_exception = 2131821061;
        public static final int msg_flash_player_unavailable = 2131821071;
        public static final int msg_loading = 2131821074;
        public static final int msg_network_not_available = 2131821075;
        public static final int msg_no_external_memory = 2131821076;
        public static final int msg_no_internal_memory = 2131821077;
        public static final int msg_preference_changed = 2131821082;
        public static final int msg_replay = 2131821086;
        public static final int msg_server_error = 2131821087;
        public static final int msg_unable_to_open_pdf = 2131821091;
        public static final int msg_unable_to_play_media = 2131821092;
        public static final int msg_unexpected_behaviour = 2131821093;
        public static final int msg_wrong_encrypted_data = 2131821095;
        public static final int noAppExistsToCompleteAction = 2131821109;
        public static final int ok = 2131821119;
        public static final int play_pause_toggle = 2131821161;
        public static final int rewind_30_sec = 2131821209;
        public static final int rewind_start = 2131821210;
        public static final int rotation_type_dialog_title = 2131821221;
        public static final int rotation_type_summary = 2131821222;
        public static final int rotation_type_title = 2131821223;
        public static final int server_configuration = 2131821249;
        public static final int statusbar_key = 2131821258;
        public static final int statusbar_summary = 2131821259;
        public static final int statusbar_title = 2131821260;
        public static final int str_author = 2131821261;
        public static final int str_content_unavailable = 2131821263;
        public static final int str_desc = 2131821266;
        public static final int str_language = 2131821269;
        public static final int str_publisher = 2131821276;
        public static final int str_title = 2131821279;
        public static final int time_seperator = 2131821323;
        public static final int title = 2131821327;
        public static final int toc = 2131821344;
        public static final int toc_menu_opt = 2131821345;
        public static final int unexpected_dialog_message = 2131821349;
        public static final int unexpected_video_issue = 2131821350;

        private string() {}
    }

    public static final class style {
        public static final int ActionButton = 2131886081;
        public static final int AppBaseTheme = 2131886089;
        public static final int AppTheme = 2131886090;
        public static final int Widget = 2131886463;
        public static final int Widget_ProgressBar = 2131886551;

        private style() {}
    }

    public static final class styleable {
        public static final int[] ContentViewerUiParams = {2130968839, 2130969110, 2130969111};
        public static final int ContentViewerUiParams_image_background = 0;
        public static final int ContentViewerUiParams_textViewer_textsize = 1;
        public static final int ContentViewerUiParams_textViewer_typeface = 2;
        public static final int[] CustomButton = {2130969147};
        public static final int CustomButton_typeface = 0;

        private styleable() {}
    }

    public static final class xml {
        public static final int preferences = 2132017153;

        private xml() {}
    }

    public static final class menu {
        public static final int menu_epub_options = 2131558403;

        private menu() {}
    }
}
