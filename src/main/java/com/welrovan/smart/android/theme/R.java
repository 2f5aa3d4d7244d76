package com.welrovan.smart.android.theme;

public final class R {
    public static final class anim {
        public static final int apnxt_stream_loader = 2131034112;
    }

    public static final class attr {
        public static final int contentInsetStart = 2130772062;
        public static final int dividerColor = 2130772050;
        public static final int iconColor = 2130772055;
        public static final int indicatorColor = 2130772051;
        public static final int indicatorPosition = 2130772071;
        public static final int indicatorRadius = 2130772060;
        public static final int layoutManager = 2130772032;
        public static final int lineColor = 2130772052;
        public static final int lineEnabled = 2130772070;
        public static final int lineSpacing = 2130772048;
        public static final int lottie_autoPlay = 2130772038;
        public static final int lottie_cacheStrategy = 2130772045;
        public static final int lottie_colorFilter = 2130772046;
        public static final int lottie_enableMergePathsForKitKatAndAbove = 2130772044;
        public static final int lottie_fileName = 2130772036;
        public static final int lottie_imageAssetsFolder = 2130772042;
        public static final int lottie_loop = 2130772039;
        public static final int lottie_progress = 2130772043;
        public static final int lottie_rawRes = 2130772037;
        public static final int lottie_repeatCount = 2130772041;
        public static final int lottie_repeatMode = 2130772040;
        public static final int lottie_scale = 2130772047;
        public static final int maxLine = 2130772049;
        public static final int mode = 2130772068;
        public static final int reverseLayout = 2130772034;
        public static final int selectedIconColor = 2130772056;
        public static final int spanCount = 2130772033;
        public static final int stackFromEnd = 2130772035;
        public static final int tabMinWidth = 2130772061;
        public static final int tabPadding = 2130772063;
        public static final int tabPaddingBottom = 2130772067;
        public static final int tabPaddingEnd = 2130772066;
        public static final int tabPaddingStart = 2130772064;
        public static final int tabPaddingTop = 2130772065;
        public static final int tabViewIconId = 2130772059;
        public static final int tabViewLayoutId = 2130772057;
        public static final int tabViewTextViewColor = 2130772053;
        public static final int tabViewTextViewId = 2130772058;
        public static final int tabViewTextViewSelectedColor = 2130772054;
        public static final int tab_gravity = 2130772069;
    }

    public static final class dimen {
        public static final int action_button_content_margin = 2131427359;
        public static final int action_button_margin = 2131427360;
        public static final int action_button_size = 2131427358;
        public static final int action_menu_radius = 2131427361;
        public static final int action_menu_radius_ = 2131427362;
        public static final int activity_horizontal_margin = 2131427352;
        public static final int activity_vertical_margin = 2131427353;
        public static final int design_tab_scrollable_min_width = 2131427357;
        public static final int header_height = 2131427365;
        public static final int imageview_height = 2131427355;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427349;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427351;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427350;
        public static final int min_header_height = 2131427366;
        public static final int status_bar_size = 2131427356;
        public static final int sub_action_button_content_margin = 2131427364;
        public static final int sub_action_button_size = 2131427363;
        public static final int tab_height = 2131427354;
    }

    public static final class drawable {
        public static final int apnxt_adchoices = 2130837574;
        public static final int apnxt_ads_empty_star = 2130837575;
        public static final int apnxt_ads_full_star = 2130837576;
        public static final int apnxt_ads_i_icon = 2130837577;
        public static final int apnxt_ads_mute = 2130837578;
        public static final int apnxt_ads_rating_bar = 2130837579;
        public static final int apnxt_ads_unmute = 2130837580;
        public static final int apnxt_big_play_button = 2130837581;
        public static final int apnxt_green_round_rect = 2130837582;
        public static final int apnxt_loader = 2130837583;
        public static final int apnxt_play_button = 2130837589;
        public static final int apnxt_progressbar = 2130837590;
        public static final int apnxt_small_play_button = 2130837591;
        public static final int apnxt_streaming_loader = 2130837592;
        public static final int apnxt_v = 2130837593;
        public static final int apnxt_white_rect = 2130837594;
        public static final int apnxt_white_round_rect = 2130837595;
        public static final int apnxt_x_icon = 2130837596;
        public static final int bg_tag = 2130837669;
        public static final int button_action = 2130837682;
        public static final int dialog_bg_color = 2130837737;
        public static final int download_button_sel = 2130837740;
        public static final int empty_cover = 2130837756;
        public static final int empty_screen = 2130837757;
        public static final int empty_state = 2130837758;
        public static final int frame_phone_nav2 = 2130837764;
        public static final int gradient_bg_theme = 2130837772;
        public static final int ic_close_dialog = 2130837788;
        public static final int ic_theme_apply_icon = 2130837851;
        public static final int ic_theme_back = 2130837852;
        public static final int ic_theme_delete = 2130837853;
        public static final int ic_theme_download = 2130837854;
        public static final int ic_theme_google_play = 2130837855;
        public static final int ic_theme_more = 2130837856;
        public static final int ic_theme_rateus = 2130837857;
        public static final int ic_theme_share = 2130837858;
        public static final int launcher_banner = 2130837875;
        public static final int nsearch_back_icon = 2130837921;
        public static final int round_dialog_bg = 2130837930;
        public static final int search_bg = 2130837938;
        public static final int shadow = 2130837950;
    }

    public static final class id {
        public static final int ad_parent = 2131492934;
        public static final int adapter_search = 2131492972;
        public static final int all_1 = 2131492973;
        public static final int all_2 = 2131492976;
        public static final int background_image = 2131493004;
        public static final int bottom = 2131492893;
        public static final int btn_back = 2131492917;
        public static final int btn_more = 2131492920;
        public static final int button = 2131493012;
        public static final int category_1 = 2131492974;
        public static final int category_2 = 2131492975;
        public static final int category_3 = 2131492977;
        public static final int category_4 = 2131492978;
        public static final int center = 2131492891;
        public static final int circle = 2131493011;
        public static final int click = 2131493003;
        public static final int click_txt = 2131493015;
        public static final int close = 2131493010;
        public static final int content = 2131492916;
        public static final int content_parent = 2131492927;
        public static final int desc = 2131493018;
        public static final int dialog_negative = 2131493068;
        public static final int dialog_positive = 2131493069;
        public static final int dialog_title = 2131493067;
        public static final int et_search_theme = 2131492907;
        public static final int extra = 2131493019;
        public static final int fill = 2131492892;
        public static final int fixed = 2131492889;
        public static final int flow_tag_layout = 2131492909;
        public static final int frame_fullview = 2131492921;
        public static final int frame_fullview_inner = 2131492923;
        public static final int ib_search = 2131492908;
        public static final int icon = 2131492999;
        public static final int iconTabViewLayout = 2131493423;
        public static final int im_play_store = 2131492989;
        public static final int im_theme_applied = 2131492990;
        public static final int im_theme_dl = 2131492986;
        public static final int im_theme_thumb = 2131492985;
        public static final int image = 2131493083;
        public static final int image_blur = 2131492922;
        public static final int image_phone = 2131492925;
        public static final int image_promo = 2131493066;
        public static final int install = 2131493013;
        public static final int item1 = 2131492995;
        public static final int item2 = 2131492996;
        public static final int item3 = 2131493020;
        public static final int itemRelativeLayout = 2131493006;
        public static final int item_btn = 2131492984;
        public static final int item_theme_downloads = 2131492981;
        public static final int item_theme_name = 2131492980;
        public static final int item_theme_rating = 2131492983;
        public static final int item_theme_ratingbar = 2131492982;
        public static final int item_touch_helper_previous_elevation = 2131492869;
        public static final int linearLayout = 2131492997;
        public static final int little_play_button = 2131493007;
        public static final int ll = 2131493021;
        public static final int loader = 2131493009;
        public static final int loading_parent = 2131492931;
        public static final int lottie_layer_name = 2131492870;
        public static final int main = 2131492915;
        public static final int media = 2131493008;
        public static final int media_view = 2131493016;
        public static final int message_loading = 2131492933;
        public static final int none = 2131492873;
        public static final int overlay = 2131492919;
        public static final int parent_view = 2131492926;
        public static final int pc_themes_detail = 2131492979;
        public static final int playButton = 2131493000;
        public static final int playGameTextView = 2131493001;
        public static final int play_icon = 2131493005;
        public static final int privacy = 2131492991;
        public static final int progressbar = 2131492932;
        public static final int rating = 2131493017;
        public static final int ratingBar = 2131493002;
        public static final int recyclerView = 2131492910;
        public static final int restart = 2131492885;
        public static final int reverse = 2131492886;
        public static final int scrollable = 2131492890;
        public static final int search_layout = 2131492906;
        public static final int secondTile = 2131492994;
        public static final int strong = 2131492887;
        public static final int tablayout = 2131492928;
        public static final int textTabViewLayout = 2131492929;
        public static final int theme_downloads = 2131492988;
        public static final int timer = 2131492992;
        public static final int title = 2131492993;
        public static final int title_detail = 2131492918;
        public static final int top = 2131492894;
        public static final int tv_theme_name = 2131492987;
        public static final int v_view = 2131493014;
        public static final int view = 2131492998;
        public static final int view_pager = 2131492930;
        public static final int vp_themes_detail = 2131492924;
        public static final int weak = 2131492888;
    }

    public static final class layout {
        public static final int activity_search_theme = 2130968581;
        public static final int activity_theme_details = 2130968583;
        public static final int activity_themeslist = 2130968584;
        public static final int adapter_item_all = 2130968588;
        public static final int adapter_item_detail = 2130968589;
        public static final int adapter_item_empty = 2130968590;
        public static final int adapter_item_theme = 2130968591;
        public static final int adapter_item_theme_local = 2130968592;
        public static final int apnxt_s1t1 = 2130968593;
        public static final int apnxt_s1t1_item = 2130968594;
        public static final int apnxt_s1t2 = 2130968595;
        public static final int apnxt_s1t2_item = 2130968596;
        public static final int apnxt_s1t3 = 2130968597;
        public static final int apnxt_s1t3_item = 2130968598;
        public static final int apnxt_s2t1 = 2130968599;
        public static final int apnxt_s3t1 = 2130968600;
        public static final int apnxt_s3t2 = 2130968601;
        public static final int apnxt_s3t2_item = 2130968602;
        public static final int apnxt_video_activity = 2130968603;
        public static final int dialog_install_launcher = 2130968617;
        public static final int fragment_fragment = 2130968634;
        public static final int item_pager_full_item = 2130968650;
        public static final int tab_layout = 2130968683;
    }

    public static final class string {
        public static final int apnxt_which_video = 2131230786;
        public static final int btn_apply_theme = 2131230789;
        public static final int btn_download_now = 2131230792;
        public static final int btn_install = 2131230805;
        public static final int btn_install_later = 2131230791;
        public static final int btn_update_theme = 2131230790;
        public static final int empty_themes = 2131230795;
        public static final int launcher_info = 2131230798;
        public static final int launcher_info1 = 2131230806;
        public static final int launcher_name = 2131230799;
        public static final int menu_rate = 2131230803;
        public static final int menu_share = 2131230804;
        public static final int menu_uninstall = 2131230802;
        public static final int reset_btn_no = 2131230797;
        public static final int reset_btn_yes = 2131230796;
        public static final int reset_theme_message = 2131230801;
        public static final int reset_theme_title = 2131230800;
        public static final int share_ = 2131230788;
        public static final int share_launcher = 2131230794;
        public static final int share_launcher_theme = 2131230793;
        public static final int theme_info1 = 2131230807;
        public static final int theme_more_themes = 2131230808;
        public static final int theme_name = 2131230787;
        public static final int theme_related_themes = 2131230809;
    }

    public static final class style {
        public static final int BaseTheme = 2131296259;
        public static final int ThemeListTheme = 2131296260;
        public static final int ThemeListTheme_LightStatus = 2131296261;
        public static final int apnxtRatingBar = 2131296258;
    }

    public static final class styleable {
        public static final int CircularIndicatorTabLayout_contentInsetStart = 12;
        public static final int CircularIndicatorTabLayout_dividerColor = 0;
        public static final int CircularIndicatorTabLayout_iconColor = 5;
        public static final int CircularIndicatorTabLayout_indicatorColor = 1;
        public static final int CircularIndicatorTabLayout_indicatorPosition = 21;
        public static final int CircularIndicatorTabLayout_indicatorRadius = 10;
        public static final int CircularIndicatorTabLayout_lineColor = 2;
        public static final int CircularIndicatorTabLayout_lineEnabled = 20;
        public static final int CircularIndicatorTabLayout_mode = 18;
        public static final int CircularIndicatorTabLayout_selectedIconColor = 6;
        public static final int CircularIndicatorTabLayout_tabMinWidth = 11;
        public static final int CircularIndicatorTabLayout_tabPadding = 13;
        public static final int CircularIndicatorTabLayout_tabPaddingBottom = 17;
        public static final int CircularIndicatorTabLayout_tabPaddingEnd = 16;
        public static final int CircularIndicatorTabLayout_tabPaddingStart = 14;
        public static final int CircularIndicatorTabLayout_tabPaddingTop = 15;
        public static final int CircularIndicatorTabLayout_tabViewIconId = 9;
        public static final int CircularIndicatorTabLayout_tabViewLayoutId = 7;
        public static final int CircularIndicatorTabLayout_tabViewTextViewColor = 3;
        public static final int CircularIndicatorTabLayout_tabViewTextViewId = 8;
        public static final int CircularIndicatorTabLayout_tabViewTextViewSelectedColor = 4;
        public static final int CircularIndicatorTabLayout_tab_gravity = 19;
        public static final int[] CircularIndicatorTabLayout = new int[]{2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071};
        public static final int FlowLayout_lineSpacing = 0;
        public static final int FlowLayout_maxLine = 1;
        public static final int LottieAnimationView_lottie_autoPlay = 2;
        public static final int LottieAnimationView_lottie_cacheStrategy = 9;
        public static final int LottieAnimationView_lottie_colorFilter = 10;
        public static final int LottieAnimationView_lottie_enableMergePathsForKitKatAndAbove = 8;
        public static final int LottieAnimationView_lottie_fileName = 0;
        public static final int LottieAnimationView_lottie_imageAssetsFolder = 6;
        public static final int LottieAnimationView_lottie_loop = 3;
        public static final int LottieAnimationView_lottie_progress = 7;
        public static final int LottieAnimationView_lottie_rawRes = 1;
        public static final int LottieAnimationView_lottie_repeatCount = 5;
        public static final int LottieAnimationView_lottie_repeatMode = 4;
        public static final int LottieAnimationView_lottie_scale = 11;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] FlowLayout = new int[]{2130772048, 2130772049};
        public static final int[] LottieAnimationView = new int[]{2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047};
        public static final int[] RecyclerView = new int[]{16842948, 2130772032, 2130772033, 2130772034, 2130772035};
    }

    public static final class xml {
        public static final int network_security_config = 2131099655;
    }
}
