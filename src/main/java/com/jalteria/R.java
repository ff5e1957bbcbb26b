package com.jalteria;

/*
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int album_file_list=0x7f080001;
        public static final int faces_file_list=0x7f080003;
        public static final int personal_media_file_list=0x7f080002;
        public static final int results_long_click=0x7f080000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int isTablet=0x7f060000;
    }
    public static final class color {
        public static final int charcoal_gray=0x7f040000;
        public static final int custom_text_gray=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int graph_height=0x7f050002;
        public static final int grid_column_width=0x7f050003;
        public static final int benchmark_tab_text_size=0x7f050004;
        public static final int test_row_width=0x7f050005;
        public static final int test_row_height=0x7f050006;
        public static final int test_row_title_size=0x7f050007;
        public static final int test_row_description_size=0x7f050008;
        public static final int results_group_text_size=0x7f050009;
        public static final int results_subtests_text_size=0x7f05000a;
    }
    public static final class drawable {
        public static final int all_tests_button=0x7f020000;
        public static final int audio=0x7f020001;
        public static final int background=0x7f020002;
        public static final int border=0x7f020003;
        public static final int button_style=0x7f020004;
        public static final int cancel=0x7f020005;
        public static final int encryption=0x7f020006;
        public static final int grayscale=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_search_api_holo_light=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int jpeg_icon=0x7f02000b;
        public static final int launcher=0x7f02000c;
        public static final int left=0x7f02000d;
        public static final int lock=0x7f02000e;
        public static final int magazines=0x7f02000f;
        public static final int maps=0x7f020010;
        public static final int media_tests_button=0x7f020011;
        public static final int menu_about=0x7f020012;
        public static final int menu_help=0x7f020013;
        public static final int menu_system_info=0x7f020014;
        public static final int ok=0x7f020015;
        public static final int pt_collage=0x7f020016;
        public static final int pt_encrypt=0x7f020017;
        public static final int pt_facedetect=0x7f020018;
        public static final int pt_photo=0x7f020019;
        public static final int pt_slide=0x7f02001a;
        public static final int right=0x7f02001b;
        public static final int sepia=0x7f02001c;
        public static final int sharpen=0x7f02001d;
        public static final int ux_browser=0x7f02001e;
        public static final int ux_glr=0x7f02001f;
        public static final int ux_gs=0x7f020020;
        public static final int ux_ls=0x7f020021;
        public static final int ux_tests_button=0x7f020022;
        public static final int ux_zoom=0x7f020023;
        public static final int video=0x7f020024;
        public static final int video_reel=0x7f020025;
        public static final int vintage=0x7f020026;
        public static final int watermark=0x7f020027;
        public static final int webp_icon=0x7f020028;
    }
    public static final class id {
        public static final int elv=0x7f0b0042;
        public static final int SlideShowImageGrid=0x7f0b0005;
        public static final int continue_button=0x7f0b0004;
        public static final int first_screen=0x7f0b0000;
        public static final int progressBar=0x7f0b0006;
        public static final int thumbImageView=0x7f0b0007;
        public static final int thumbText=0x7f0b0008;
        public static final int select_all_button=0x7f0b0002;
        public static final int select_none_button=0x7f0b0003;
        public static final int media=0x7f0b000b;
        public static final int encryption=0x7f0b000c;
        public static final int app_title=0x7f0b0009;
        public static final int app_status=0x7f0b000a;
        public static final int toprow=0x7f0b0001;
        public static final int arrow=0x7f0b000d;
        public static final int benchmark_workload=0x7f0b000e;
        public static final int effect=0x7f0b000f;
        public static final int layout_for_image=0x7f0b0010;
        public static final int image=0x7f0b0012;
        public static final int detect_button=0x7f0b0013;
        public static final int faceDetectImageGrid=0x7f0b0014;
        public static final int botrow=0x7f0b0011;
        public static final int progressBar1=0x7f0b0016;
        public static final int bottomrow=0x7f0b0015;
        public static final int sepia_button=0x7f0b0017;
        public static final int vintage_button=0x7f0b0018;
        public static final int sharpen_button=0x7f0b0019;
        public static final int grayscale_button=0x7f0b001a;
        public static final int Product=0x7f0b001b;
        public static final int graphrow=0x7f0b001c;
        public static final int photosPerSec=0x7f0b001d;
        public static final int staticPhotosPerSec=0x7f0b001e;
        public static final int result=0x7f0b001f;
        public static final int button_media_tests=0x7f0b0020;
        public static final int button_ux_tests=0x7f0b0021;
        public static final int button_all_tests=0x7f0b0022;
        public static final int customize_screen_start_tests=0x7f0b0023;
        public static final int thumbnail=0x7f0b0024;
        public static final int list_image=0x7f0b0025;
        public static final int title=0x7f0b0026;
        public static final int description=0x7f0b0027;
        public static final int webkit=0x7f0b0028;
        public static final int pager=0x7f0b0029;
        public static final int results_detailed_image_1=0x7f0b002b;
        public static final int results_detailed_overall_score=0x7f0b002a;
        public static final int results_detailed_score_1=0x7f0b002d;
        public static final int results_detailed_title_1=0x7f0b002c;
        public static final int results_detailed_image_2=0x7f0b002e;
        public static final int results_detailed_score_2=0x7f0b0030;
        public static final int results_detailed_title_2=0x7f0b002f;
        public static final int results_detailed_image_3=0x7f0b0031;
        public static final int results_detailed_score_3=0x7f0b0033;
        public static final int results_detailed_title_3=0x7f0b0032;
        public static final int results_detailed_image_4=0x7f0b0034;
        public static final int results_detailed_score_4=0x7f0b0036;
        public static final int results_detailed_title_4=0x7f0b0035;
        public static final int results_detailed_image_5=0x7f0b0037;
        public static final int results_detailed_score_5=0x7f0b0039;
        public static final int results_detailed_title_5=0x7f0b0038;
        public static final int results_detailed_image_6=0x7f0b003a;
        public static final int results_detailed_score_6=0x7f0b003c;
        public static final int results_detailed_title_6=0x7f0b003b;
        public static final int grp_child=0x7f0b0040;
        public static final int group_name=0x7f0b003e;
        public static final int grp_child_score=0x7f0b0041;
        public static final int group_score=0x7f0b003f;
        public static final int title_results=0x7f0b003d;
        public static final int results_title=0x7f0b0043;
        public static final int results_date=0x7f0b0044;
        public static final int results_score=0x7f0b0045;
        public static final int device_title=0x7f0b0046;
        public static final int device_info=0x7f0b0047;
        public static final int display_title=0x7f0b0048;
        public static final int display_info=0x7f0b0049;
        public static final int cpu_title=0x7f0b004a;
        public static final int cpu_info=0x7f0b004b;
        public static final int os_software_title=0x7f0b004c;
        public static final int os_software_info=0x7f0b004d;
        public static final int memory_title=0x7f0b004e;
        public static final int memory_info=0x7f0b004f;
        public static final int storage_title=0x7f0b0050;
        public static final int storage_info=0x7f0b0051;
        public static final int comms_title=0x7f0b0052;
        public static final int comms_info=0x7f0b0053;
        public static final int sensor_title=0x7f0b0054;
        public static final int sensor_info=0x7f0b0055;
        public static final int grp_child_units=0x7f0b0056;
        public static final int tv_next_scenario=0x7f0b0057;
        public static final int tv_remaining_activites=0x7f0b0058;
        public static final int workload_runner_progressbar=0x7f0b0059;
        public static final int action_settings=0x7f0b005a;
        public static final int help=0x7f0b005d;
        public static final int about=0x7f0b005e;
        public static final int jpeg=0x7f0b005b;
        public static final int webp=0x7f0b005c;
    }
    public static final class layout {
        public static final int encrypt_first_screen=0x7f030000;
        public static final int encrypt_gridcell=0x7f030001;
        public static final int encrypt_main=0x7f030002;
        public static final int facedetect_activity_image_display=0x7f030003;
        public static final int facedetect_gridcell=0x7f030004;
        public static final int facedetect_main_display=0x7f030005;
        public static final int image_effects_first_screen=0x7f030006;
        public static final int image_effects_gridcell=0x7f030007;
        public static final int image_effects_main=0x7f030008;
        public static final int image_effects_results=0x7f030009;
        public static final int slideshow_first_screen=0x7f03000a;
        public static final int slideshow_gridcell=0x7f03000b;
        public static final int slideshow_main=0x7f03000c;
        public static final int slideshow_results=0x7f03000d;
        public static final int xprt_benchmark_tab=0x7f03000e;
        public static final int xprt_configure_tests=0x7f03000f;
        public static final int xprt_configure_tests_row=0x7f030010;
        public static final int xprt_help_webview=0x7f030011;
        public static final int xprt_initialize=0x7f030012;
        public static final int xprt_main=0x7f030013;
        public static final int xprt_results_detailed=0x7f030014;
        public static final int xprt_results_detailed_overall_score=0x7f030015;
        public static final int xprt_results_detailed_subgroup=0x7f030016;
        public static final int xprt_results_detailed_subtests=0x7f030017;
        public static final int xprt_results_layout=0x7f030018;
        public static final int xprt_results_tab=0x7f030019;
        public static final int xprt_results_tab_row=0x7f03001a;
        public static final int xprt_results_top=0x7f03001b;
        public static final int xprt_system_info=0x7f03001c;
        public static final int xprt_test_group_results=0x7f03001d;
        public static final int xprt_test_view_results=0x7f03001e;
        public static final int xprt_workload_runner=0x7f03001f;
    }
    public static final class menu {
        public static final int facedetect_image_display=0x7f0a0000;
        public static final int image_effects_effects_menu=0x7f0a0001;
        public static final int image_effects_format_menu=0x7f0a0002;
        public static final int xprt_menu=0x7f0a0003;
    }
    public static final class string {
        public static final int action_settings=0x7f07001c;
        public static final int app_name=0x7f070000;
        public static final int build_id=0x7f070001;
        public static final int tab_1=0x7f070002;
        public static final int tab_2=0x7f070003;
        public static final int menu_device_info=0x7f070004;
        public static final int menu_help=0x7f070005;
        public static final int menu_about=0x7f070006;
        public static final int button_ux_tests=0x7f070007;
        public static final int button_media_tests=0x7f070008;
        public static final int button_all_tests=0x7f070009;
        public static final int ux_tests_prompt_msg=0x7f07000b;
        public static final int ux_tests_prompt_title=0x7f07000a;
        public static final int device_title=0x7f07000c;
        public static final int display_title=0x7f07000d;
        public static final int cpu_title=0x7f07000e;
        public static final int os_software_title=0x7f07000f;
        public static final int memory_title=0x7f070010;
        public static final int storage_title=0x7f070011;
        public static final int comms_title=0x7f070012;
        public static final int camera_title=0x7f070013;
        public static final int sensor_title=0x7f070014;
        public static final int customize_screen_start_tests=0x7f070015;
        public static final int local_service_stopped=0x7f070019;
        public static final int local_service_started=0x7f070018;
        public static final int foreground_service_started=0x7f070016;
        public static final int foreground_service_label=0x7f070017;
        public static final int local_service_label=0x7f07001a;
        public static final int mediatest_group=0x7f07001b;
        public static final int detect_text=0x7f07001e;
        public static final int title_message=0x7f07001d;
        public static final int select_all=0x7f07001f;
        public static final int select_none=0x7f070020;
        public static final int facedetect_bench_work_title=0x7f070021;
        public static final int slideshow_bench_work_title=0x7f070022;
        public static final int start_encrypt=0x7f070023;
        public static final int start_decrypt=0x7f070024;
        public static final int collage_persec=0x7f070025;
        public static final int photos_persec=0x7f070026;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
    public static final class styleable {
        public static final int TouchStress_android_galleryItemBackground = 0;
        public static final int[] TouchStress = {
            0x0101004c
        };
    }
}
