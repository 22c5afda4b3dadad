package com.ai.images.generation;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int bckg_dialog = 2131034145;
        public static final int bckg_gray = 2131034146;
        public static final int bckg_gray2 = 2131034147;
        public static final int bckg_gray3 = 2131034148;
        public static final int bckg_gray4 = 2131034149;
        public static final int bckg_input = 2131034150;
        public static final int bckg_main = 2131034151;
        public static final int bckg_toolbar = 2131034152;
        public static final int black = 2131034153;
        public static final int gr1_end = 2131034227;
        public static final int gr1_start = 2131034228;
        public static final int gr2_end = 2131034229;
        public static final int gr2_start = 2131034230;
        public static final int gr3_end = 2131034231;
        public static final int gr3_start = 2131034232;
        public static final int text_gray = 2131034744;
        public static final int text_link = 2131034745;
        public static final int text_main = 2131034746;
        public static final int text_main2 = 2131034747;
        public static final int white = 2131034750;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_bckg1 = 2131165304;
        public static final int btn_bckg2 = 2131165305;
        public static final int btn_bckg3 = 2131165306;
        public static final int dialog_input_bckg = 2131165342;
        public static final int dialog_perm_bckg = 2131165343;
        public static final int edt_bckg = 2131165344;
        public static final int ic_arrow_right = 2131165348;
        public static final int ic_artai = 2131165349;
        public static final int ic_brand_bckg = 2131165350;
        public static final int ic_brand_logo = 2131165351;
        public static final int ic_camera = 2131165352;
        public static final int ic_close = 2131165354;
        public static final int ic_close_black = 2131165355;
        public static final int ic_close_black_2 = 2131165356;
        public static final int ic_close_blackcircle = 2131165357;
        public static final int ic_close_white = 2131165358;
        public static final int ic_collection = 2131165359;
        public static final int ic_download = 2131165360;
        public static final int ic_explore = 2131165361;
        public static final int ic_grant_camera = 2131165362;
        public static final int ic_grant_image = 2131165363;
        public static final int ic_home = 2131165364;
        public static final int ic_input_camera = 2131165365;
        public static final int ic_input_image = 2131165366;
        public static final int ic_launcher_background = 2131165368;
        public static final int ic_launcher_foreground = 2131165369;
        public static final int ic_limits_image = 2131165370;
        public static final int ic_logo = 2131165371;
        public static final int ic_ok = 2131165379;
        public static final int ic_oval = 2131165380;
        public static final int ic_pro = 2131165381;
        public static final int ic_rectangle = 2131165382;
        public static final int ic_redo = 2131165383;
        public static final int ic_shape = 2131165385;
        public static final int ic_undo = 2131165386;
        public static final int ic_user_blank = 2131165387;
        public static final int ic_user_rang = 2131165388;
        public static final int ic_workspace = 2131165389;
        public static final int insp_bckg = 2131165390;
        public static final int listitem_bckg = 2131165391;
        public static final int loading = 2131165392;
        public static final int loading_animation = 2131165393;
        public static final int pw_bck1 = 2131165463;
        public static final int pw_bck2 = 2131165464;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottomToolbar = 2131230820;
        public static final int btnBrushOval = 2131230831;
        public static final int btnBrushRectangle = 2131230832;
        public static final int btnBrushShape = 2131230833;
        public static final int btnDone = 2131230834;
        public static final int btnUndo = 2131230835;
        public static final int chbVariations = 2131230849;
        public static final int circularProgressBar = 2131230854;
        public static final int contentaFrameLayout = 2131230867;
        public static final int cropImageView = 2131230874;
        public static final int dialogRoot = 2131230898;
        public static final int etEmail = 2131230927;
        public static final int etPass = 2131230928;
        public static final int exploreList = 2131230932;
        public static final int historyList = 2131230962;
        public static final int inputText = 2131230981;
        public static final int inspirationsList = 2131230982;
        public static final int ivArtaiIcon = 2131230987;
        public static final int ivBrandLogo = 2131230988;
        public static final int ivClearMask = 2131230989;
        public static final int ivClearPromt = 2131230990;
        public static final int ivExploreImage = 2131230991;
        public static final int ivHistoryImage = 2131230992;
        public static final int ivInputCamera = 2131230993;
        public static final int ivInputImage = 2131230994;
        public static final int ivInspImage = 2131230995;
        public static final int ivLimitsImage = 2131230996;
        public static final int ivLogo = 2131230997;
        public static final int ivPermImage = 2131230998;
        public static final int ivPro = 2131230999;
        public static final int ivStyleImage = 2131231000;
        public static final int ivUserIcon = 2131231001;
        public static final int ivUserRang = 2131231002;
        public static final int llBottomLine = 2131231017;
        public static final int llCollection = 2131231018;
        public static final int llDesc = 2131231019;
        public static final int llExplore = 2131231020;
        public static final int llHome = 2131231021;
        public static final int llInspirations = 2131231022;
        public static final int llLogoCap = 2131231023;
        public static final int llPlans = 2131231024;
        public static final int llSerachTop = 2131231025;
        public static final int llSignupButtons = 2131231026;
        public static final int llSignupEmail = 2131231027;
        public static final int llStyle = 2131231028;
        public static final int llWorkspace = 2131231029;
        public static final int photoEditorView = 2131231126;
        public static final int preview = 2131231134;
        public static final int progressBar = 2131231135;
        public static final int pwID1 = 2131231138;
        public static final int pwID2 = 2131231139;
        public static final int rlBtnBuy = 2131231151;
        public static final int rlBtnCreate = 2131231152;
        public static final int rlBtnDownload = 2131231153;
        public static final int rlBtnGrant = 2131231154;
        public static final int rlBtnRemoveLimits = 2131231155;
        public static final int rlLogOut = 2131231156;
        public static final int rlSignupEmail = 2131231157;
        public static final int rlSignupEmailDO = 2131231158;
        public static final int rlSignupGoogle = 2131231159;
        public static final int rlTopBar = 2131231160;
        public static final int stylesList = 2131231225;
        public static final int tvBtnCancel = 2131231279;
        public static final int tvCreate = 2131231280;
        public static final int tvDate = 2131231281;
        public static final int tvDownload = 2131231282;
        public static final int tvGrant = 2131231283;
        public static final int tvInputImage = 2131231284;
        public static final int tvLimitsDesc = 2131231285;
        public static final int tvLimitsTitle = 2131231286;
        public static final int tvLogIn = 2131231287;
        public static final int tvPermDesc = 2131231288;
        public static final int tvPermTitle = 2131231289;
        public static final int tvRemove = 2131231291;
        public static final int tvSignupLogin = 2131231292;
        public static final int tvSignupText = 2131231293;
        public static final int tvStyle = 2131231294;
        public static final int tvText = 2131231295;
        public static final int tvText2 = 2131231296;
        public static final int tvTextTop = 2131231297;
        public static final int tvTitle = 2131231298;
        public static final int tvTry = 2131231299;
        public static final int tv_pwID1 = 2131231300;
        public static final int tv_pwID2 = 2131231301;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_generate_result = 2131427356;
        public static final int activity_history = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int dialog_grant_permission = 2131427379;
        public static final int dialog_input_image = 2131427380;
        public static final int dialog_paywall = 2131427381;
        public static final int dialog_remove_limits = 2131427382;
        public static final int explore_item = 2131427384;
        public static final int fragment_collection = 2131427385;
        public static final int fragment_edit = 2131427386;
        public static final int fragment_explore = 2131427387;
        public static final int fragment_home = 2131427388;
        public static final int fragment_result = 2131427389;
        public static final int fragment_sign_up = 2131427390;
        public static final int fragment_workspace = 2131427391;
        public static final int history_item = 2131427392;
        public static final int insp_item = 2131427394;
        public static final int loading_item = 2131427395;
        public static final int style_item = 2131427469;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_adaptive_back = 2131623937;
        public static final int ic_launcher_adaptive_fore = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int sids = 2131755009;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820584;
        public static final int default_web_client_id = 2131820613;
        public static final int gcm_defaultSenderId = 2131820623;
        public static final int google_api_key = 2131820624;
        public static final int google_app_id = 2131820625;
        public static final int google_crash_reporting_api_key = 2131820626;
        public static final int google_storage_bucket = 2131820627;
        public static final int project_id = 2131820726;
        public static final int txt_adddreams = 2131820730;
        public static final int txt_cancel = 2131820731;
        public static final int txt_collection = 2131820732;
        public static final int txt_create = 2131820733;
        public static final int txt_dialog_image = 2131820734;
        public static final int txt_download = 2131820735;
        public static final int txt_email = 2131820736;
        public static final int txt_enterpromt = 2131820737;
        public static final int txt_explore = 2131820738;
        public static final int txt_fast = 2131820739;
        public static final int txt_grant_camera = 2131820740;
        public static final int txt_grant_desc = 2131820741;
        public static final int txt_grant_image = 2131820742;
        public static final int txt_haveacc = 2131820743;
        public static final int txt_home = 2131820744;
        public static final int txt_inputimage = 2131820745;
        public static final int txt_inspirations = 2131820746;
        public static final int txt_limit_desc = 2131820747;
        public static final int txt_login = 2131820748;
        public static final int txt_logout = 2131820749;
        public static final int txt_multiple = 2131820750;
        public static final int txt_noads = 2131820751;
        public static final int txt_pass = 2131820752;
        public static final int txt_remove_limits = 2131820753;
        public static final int txt_signup = 2131820754;
        public static final int txt_signup1 = 2131820755;
        public static final int txt_signup_email = 2131820756;
        public static final int txt_signup_google = 2131820757;
        public static final int txt_style = 2131820758;
        public static final int txt_styleopt = 2131820759;
        public static final int txt_try = 2131820760;
        public static final int txt_unleash = 2131820761;
        public static final int txt_unlimited = 2131820762;
        public static final int txt_unlock_pro = 2131820763;
        public static final int txt_variations = 2131820764;
        public static final int txt_welcometo = 2131820765;
        public static final int txt_workpace = 2131820766;

        private string() {
        }
    }

    public static final class style {
        public static final int BottomSheetDialog = 2131886351;
        public static final int CustomAlertDialog = 2131886355;
        public static final int Theme_AiImagesGeneration = 2131886599;
        public static final int bottomSheetStyleWrapper = 2131887165;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
