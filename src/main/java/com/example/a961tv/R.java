package com.example.a961tv;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int app_icon_your_company = 0x7f080077;
        public static int back_button_background = 0x7f08007a;
        public static int button_background = 0x7f080083;
        public static int continue_card_background = 0x7f080084;
        public static int default_background = 0x7f080085;
        public static int home_background = 0x7f0800dc;
        public static int ic_movie = 0x7f0800ea;
        public static int ic_play = 0x7f0800ef;
        public static int ic_profile = 0x7f0800f0;
        public static int ic_settings = 0x7f0800f2;
        public static int ic_tv = 0x7f0800f3;
        public static int input_background = 0x7f0800f4;
        public static int live_category_background = 0x7f080127;
        public static int live_channel_background = 0x7f080128;
        public static int loading_block = 0x7f080129;
        public static int logo_961tv = 0x7f08012a;
        public static int movie = 0x7f080141;
        public static int movie_card_background = 0x7f080142;
        public static int movie_category_background = 0x7f080143;
        public static int movie_continue_button = 0x7f080144;
        public static int movie_play_button = 0x7f080145;
        public static int top_icon_background = 0x7f08017b;
        public static int tv_banner = 0x7f08017c;
    }

    public static final class layout {
        private layout() {}
        public static int activity_channel_list = 0x7f0e001c;
        public static int activity_details = 0x7f0e001d;
        public static int activity_live_categories = 0x7f0e001e;
        public static int activity_live_tv = 0x7f0e001f;
        public static int activity_login = 0x7f0e0020;
        public static int activity_main = 0x7f0e0021;
        public static int activity_movie_details = 0x7f0e0022;
        public static int activity_movies = 0x7f0e0023;
        public static int activity_playback = 0x7f0e0024;
        public static int activity_profile = 0x7f0e0025;
        public static int activity_profile_setup = 0x7f0e0026;
        public static int activity_series = 0x7f0e0027;
        public static int activity_series_details = 0x7f0e0028;
        public static int activity_settings = 0x7f0e0029;
        public static int item_continue_watching = 0x7f0e0044;
        public static int item_episode = 0x7f0e0045;
        public static int item_live_category = 0x7f0e0046;
        public static int item_live_channel = 0x7f0e0047;
        public static int item_movie = 0x7f0e0048;
        public static int item_movie_category = 0x7f0e0049;
        public static int item_season = 0x7f0e004a;
        public static int item_series = 0x7f0e004b;
        public static int item_series_category = 0x7f0e004c;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;
    }

    public static final class id {
        private id() {}
        public static int backButton = 0x7f0b0062;
        public static int backdropImage = 0x7f0b0063;
        public static int block1 = 0x7f0b0070;
        public static int block2 = 0x7f0b0071;
        public static int block3 = 0x7f0b0072;
        public static int block4 = 0x7f0b0073;
        public static int categoryInfo = 0x7f0b008c;
        public static int categoryName = 0x7f0b008d;
        public static int categoryPanel = 0x7f0b008e;
        public static int categoryRecycler = 0x7f0b008f;
        public static int changePlaylistButton = 0x7f0b0098;
        public static int channel_fragment_container = 0x7f0b009d;
        public static int channelCount = 0x7f0b0099;
        public static int channelIcon = 0x7f0b009a;
        public static int channelName = 0x7f0b009b;
        public static int channelRecycler = 0x7f0b009c;
        public static int clearContinueButton = 0x7f0b00a2;
        public static int clockText = 0x7f0b00a6;
        public static int contentPanel = 0x7f0b00b1;
        public static int continueButton = 0x7f0b00b7;
        public static int continueLabel = 0x7f0b00b8;
        public static int continuePoster = 0x7f0b00b9;
        public static int continueProgress = 0x7f0b00ba;
        public static int continueRecycler = 0x7f0b00bb;
        public static int continueSection = 0x7f0b00bc;
        public static int continueTime = 0x7f0b00bd;
        public static int continueTitle = 0x7f0b00be;
        public static int darkOverlay = 0x7f0b00ce;
        public static int dateText = 0x7f0b00cf;
        public static int details_fragment = 0x7f0b00df;
        public static int episodeContinue = 0x7f0b0109;
        public static int episodeDuration = 0x7f0b010a;
        public static int episodeImage = 0x7f0b010b;
        public static int episodeProgress = 0x7f0b010c;
        public static int episodeRecycler = 0x7f0b010d;
        public static int episodeTitle = 0x7f0b010e;
        public static int errorText = 0x7f0b010f;
        public static int footerText = 0x7f0b0159;
        public static int home_menu_item_tag = 0x7f0b0187;
        public static int homeLogo = 0x7f0b0186;
        public static int infoPanel = 0x7f0b0196;
        public static int live_categories_container = 0x7f0b01ce;
        public static int liveTitle = 0x7f0b01cd;
        public static int loadingOverlay = 0x7f0b01cf;
        public static int loadingText = 0x7f0b01d0;
        public static int loginButton = 0x7f0b01d1;
        public static int loginScroll = 0x7f0b01d2;
        public static int logo = 0x7f0b01d3;
        public static int logoText = 0x7f0b01d4;
        public static int main_browse_fragment = 0x7f0b01d8;
        public static int movieCount = 0x7f0b020a;
        public static int movieDuration = 0x7f0b020b;
        public static int movieMeta = 0x7f0b020c;
        public static int movieName = 0x7f0b020d;
        public static int moviePlot = 0x7f0b020e;
        public static int moviePoster = 0x7f0b020f;
        public static int movieRating = 0x7f0b0210;
        public static int movieRecycler = 0x7f0b0211;
        public static int movieTitle = 0x7f0b0212;
        public static int moviesTitle = 0x7f0b0213;
        public static int nameInput = 0x7f0b022c;
        public static int password = 0x7f0b025e;
        public static int playButton = 0x7f0b0267;
        public static int playerView = 0x7f0b026c;
        public static int playlistName = 0x7f0b026e;
        public static int profileButton = 0x7f0b0273;
        public static int progressBar = 0x7f0b0274;
        public static int resetFavoritesButton = 0x7f0b027b;
        public static int resetProgressButton = 0x7f0b027c;
        public static int saveNameButton = 0x7f0b0287;
        public static int searchButton = 0x7f0b0293;
        public static int searchInput = 0x7f0b0294;
        public static int seasonName = 0x7f0b02a0;
        public static int seasonRecycler = 0x7f0b02a1;
        public static int selectedCategoryTitle = 0x7f0b02a5;
        public static int seriesCount = 0x7f0b02a9;
        public static int seriesInfo = 0x7f0b02aa;
        public static int seriesMeta = 0x7f0b02ab;
        public static int seriesName = 0x7f0b02ac;
        public static int seriesPlot = 0x7f0b02ad;
        public static int seriesPoster = 0x7f0b02ae;
        public static int seriesRating = 0x7f0b02af;
        public static int seriesRecycler = 0x7f0b02b0;
        public static int seriesTitle = 0x7f0b02b1;
        public static int serverText = 0x7f0b02b2;
        public static int serverUrl = 0x7f0b02b3;
        public static int settingsButton = 0x7f0b02b4;
        public static int subtitle = 0x7f0b02dc;
        public static int title = 0x7f0b0300;
        public static int username = 0x7f0b031a;
        public static int versionText = 0x7f0b031b;
        public static int welcomeText = 0x7f0b0328;
    }

    public static final class color {
        private color() {}
        public static int background_gradient_end = 0x7f06001f;
        public static int background_gradient_start = 0x7f060020;
        public static int default_background = 0x7f060031;
        public static int fastlane_background = 0x7f060065;
        public static int ic_launcher_background = 0x7f06006a;
        public static int search_opaque = 0x7f06031d;
        public static int selected_background = 0x7f060322;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f13001c;
        public static int browse_title = 0x7f130024;
        public static int buy_1 = 0x7f130025;
        public static int buy_2 = 0x7f130026;
        public static int dismiss_error = 0x7f130032;
        public static int error_fragment = 0x7f130034;
        public static int error_fragment_message = 0x7f130035;
        public static int grid_view = 0x7f13006e;
        public static int movie = 0x7f1300be;
        public static int personal_settings = 0x7f130103;
        public static int related_movies = 0x7f130104;
        public static int rent_1 = 0x7f130105;
        public static int rent_2 = 0x7f130106;
        public static int watch_trailer_1 = 0x7f13010e;
        public static int watch_trailer_2 = 0x7f13010f;
    }

    public static final class style {
        private style() {}
        public static int Theme__961TV = 0x7f1402b9;
    }
}
