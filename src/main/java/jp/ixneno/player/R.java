package jp.ixneno.player;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int channel_frame=0x7f020000;
        public static final int deviding_bar=0x7f020001;
        public static final int hdd_icon=0x7f020002;
        public static final int ic_gallery_play=0x7f020003;
        public static final int ic_media_ff=0x7f020004;
        public static final int ic_media_pause=0x7f020005;
        public static final int ic_media_rew=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int number_frame=0x7f020008;
        public static final int progress_back=0x7f020009;
        public static final int progress_bar=0x7f02000a;
        public static final int shadow_frame1=0x7f02000b;
        public static final int shadow_frame2=0x7f02000c;
        public static final int signal_progress=0x7f02000d;
        public static final int view_frame=0x7f02000e;
    }
    public static final class id {
        public static final int controlChannel=0x7f070005;
        public static final int controlChannelName=0x7f070006;
        public static final int controlDate=0x7f070002;
        public static final int controlEnd=0x7f070004;
        public static final int controlIcon=0x7f070001;
        public static final int controlInfo=0x7f070000;
        public static final int controlName=0x7f070007;
        public static final int controlStart=0x7f070003;
        public static final int errorLayout=0x7f070009;
        public static final int errorText=0x7f07000a;
        public static final int presentJimaku=0x7f07000d;
        public static final int presentJimakuText1=0x7f07000e;
        public static final int presentJimakuText2=0x7f07000f;
        public static final int presentLanguage=0x7f07000b;
        public static final int presentLanguageText=0x7f07000c;
        public static final int seekbar_delay_progress=0x7f070008;
    }
    public static final class layout {
        public static final int player=0x7f040000;
    }
    public static final class mipmap {
        public static final int ic_launcher_live_preview=0x7f030000;
    }
    public static final class string {
        public static final int CH=0x7f050020;
        public static final int antenerlevel=0x7f05001f;
        public static final int app_name=0x7f050012;
        public static final int application_name=0x7f050000;
        public static final int bet=0x7f05001e;
        public static final int channel=0x7f050019;
        public static final int db=0x7f050021;
        public static final int eight=0x7f050030;
        public static final int epg=0x7f050013;
        public static final int error_title=0x7f050024;
        public static final int five=0x7f05002d;
        public static final int four=0x7f05002c;
        public static final int hdd=0x7f050014;
        public static final int hdd_first=0x7f050016;
        public static final int hdd_second=0x7f050017;
        public static final int hello=0x7f050001;
        public static final int live=0x7f05001d;
        public static final int menu1_channelList=0x7f050031;
        public static final int menu2_recording=0x7f050032;
        public static final int menu2_stop=0x7f050033;
        public static final int menu3_reserve=0x7f050034;
        public static final int menu4_play=0x7f050035;
        public static final int menu5_setting=0x7f050036;
        public static final int menu6_output=0x7f050037;
        public static final int menu7_sound=0x7f050038;
        public static final int menu8_level=0x7f050039;
        public static final int nokori=0x7f050015;
        public static final int not_file_message=0x7f050028;
        public static final int not_folder_message=0x7f050027;
        public static final int not_hdd_message=0x7f050025;
        public static final int not_read_file_message=0x7f050026;
        public static final int ok=0x7f050022;
        public static final int one=0x7f050029;
        public static final int player=0x7f05001a;
        public static final int pre_info_jimaku1=0x7f05003e;
        public static final int pre_info_jimaku2=0x7f05003f;
        public static final int pre_info_jimaku3=0x7f050040;
        public static final int pre_info_jimaku4=0x7f050041;
        public static final int pre_info_onsei1=0x7f05003c;
        public static final int pre_info_onsei2=0x7f05003d;
        public static final int record=0x7f050018;
        public static final int reserve=0x7f05001b;
        public static final int select_title=0x7f05003a;
        public static final int setting=0x7f05003b;
        public static final int seven=0x7f05002f;
        public static final int six=0x7f05002e;
        public static final int test_TB=0x7f050005;
        public static final int test_channel=0x7f050007;
        public static final int test_channel_1=0x7f05000c;
        public static final int test_channel_name_1=0x7f05000d;
        public static final int test_chijyo=0x7f050006;
        public static final int test_date=0x7f050002;
        public static final int test_date_1=0x7f05000e;
        public static final int test_decibel=0x7f050009;
        public static final int test_decibelFloat=0x7f05000a;
        public static final int test_end_time_1=0x7f050010;
        public static final int test_hdd_size=0x7f05000b;
        public static final int test_start_time_1=0x7f05000f;
        public static final int test_time=0x7f050003;
        public static final int test_time2=0x7f050004;
        public static final int test_title=0x7f050008;
        public static final int test_title_1=0x7f050011;
        public static final int three=0x7f05002b;
        public static final int two=0x7f05002a;
        public static final int update=0x7f05001c;
        public static final int warning_title=0x7f050023;
    }
    public static final class style {
        public static final int devidingbar=0x7f060002;
        public static final int devidingbar_horizontal=0x7f060003;
        public static final int devidingbar_vertical=0x7f060004;
        public static final int eventinfo_inner=0x7f060008;
        public static final int eventinfo_inner_channel=0x7f060009;
        public static final int eventinfo_inner_time=0x7f06000a;
        public static final int hdd_icon=0x7f060005;
        public static final int hdd_size=0x7f060006;
        public static final int hdd_unit=0x7f060007;
        public static final int shadowwindow=0x7f060000;
        public static final int shadowwindow2=0x7f060001;
        public static final int to_reserve=0x7f06000b;
        public static final int to_reserve_channel=0x7f06000c;
        public static final int to_reserve_channel_time=0x7f06000d;
        public static final int to_reserve_title=0x7f06000e;
    }
}
