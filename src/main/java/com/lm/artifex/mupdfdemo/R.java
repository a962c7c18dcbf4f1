package com.lm.artifex.mupdfdemo;

public final class R {
    public static final class animator {
        public static final int mupdfviewer_info = 2131099648;
    }

    public static final class color {
        public static final int mupdfviewer_busy_indicator = 2131624077;
        public static final int mupdfviewer_button_normal = 2131624078;
        public static final int mupdfviewer_button_pressed = 2131624079;
        public static final int mupdfviewer_canvas = 2131624080;
        public static final int mupdfviewer_page_indicator = 2131624081;
        public static final int mupdfviewer_seek_progress = 2131624082;
        public static final int mupdfviewer_seek_thumb = 2131624083;
        public static final int mupdfviewer_text_border_focused = 2131624084;
        public static final int mupdfviewer_text_border_normal = 2131624085;
        public static final int mupdfviewer_text_border_pressed = 2131624086;
        public static final int mupdfviewer_text_normal = 2131624087;
        public static final int mupdfviewer_text_pressed = 2131624088;
        public static final int mupdfviewer_toolbar = 2131624089;

        public color() {
        }
    }

    public static final class drawable {
        public static final int mupdfviewer_busy = 2130837786;
        public static final int mupdfviewer_button = 2130837787;
        public static final int mupdfviewer_darkdenim3 = 2130837788;
        public static final int mupdfviewer_ic_action_about = 2130837789;
        public static final int mupdfviewer_ic_annot = 2130837790;
        public static final int mupdfviewer_ic_annotation = 2130837791;
        public static final int mupdfviewer_ic_arrow_left = 2130837792;
        public static final int mupdfviewer_ic_arrow_right = 2130837793;
        public static final int mupdfviewer_ic_arrow_up = 2130837794;
        public static final int mupdfviewer_ic_cancel = 2130837795;
        public static final int mupdfviewer_ic_check = 2130837796;
        public static final int mupdfviewer_ic_clipboard = 2130837797;
        public static final int mupdfviewer_ic_dir = 2130837798;
        public static final int mupdfviewer_ic_doc = 2130837799;
        public static final int mupdfviewer_ic_highlight = 2130837800;
        public static final int mupdfviewer_ic_img = 2130837801;
        public static final int mupdfviewer_ic_link = 2130837802;
        public static final int mupdfviewer_ic_list = 2130837803;
        public static final int mupdfviewer_ic_magnifying_glass = 2130837804;
        public static final int mupdfviewer_ic_more = 2130837805;
        public static final int mupdfviewer_ic_other = 2130837806;
        public static final int mupdfviewer_ic_pen = 2130837807;
        public static final int mupdfviewer_ic_print = 2130837808;
        public static final int mupdfviewer_ic_reflow = 2130837809;
        public static final int mupdfviewer_ic_select = 2130837810;
        public static final int mupdfviewer_ic_strike = 2130837811;
        public static final int mupdfviewer_ic_trash = 2130837812;
        public static final int mupdfviewer_ic_underline = 2130837813;
        public static final int mupdfviewer_ic_updir = 2130837814;
        public static final int mupdfviewer_icon = 2130837815;
        public static final int mupdfviewer_page_num = 2130837816;
        public static final int mupdfviewer_search = 2130837817;
        public static final int mupdfviewer_seek_progress = 2130837818;
        public static final int mupdfviewer_seek_thumb = 2130837819;
        public static final int mupdfviewer_tiled_background = 2130837820;
        public static final int mupdfvieweric_check = 2130837821;

        public drawable() {
        }
    }

    public static final class id {
        public static final int mupdfviewer_action_about = 2131755339;
        public static final int mupdfviewer_adview = 2131755240;
        public static final int mupdfviewer_docNameText = 2131755235;
        public static final int mupdfviewer_filemanager = 2131755241;
        public static final int mupdfviewer_icon = 2131755244;
        public static final int mupdfviewer_info = 2131755239;
        public static final int mupdfviewer_lowerButtons = 2131755236;
        public static final int mupdfviewer_name = 2131755245;
        public static final int mupdfviewer_page = 2131755243;
        public static final int mupdfviewer_pageNumber = 2131755238;
        public static final int mupdfviewer_pageSlider = 2131755237;
        public static final int mupdfviewer_switcher = 2131755234;
        public static final int mupdfviewer_title = 2131755242;
        public static final int mupdfviewer_webview = 2131755246;

        public id() {
        }
    }

    public static final class layout {
        public static final int mupdfviewer_buttons = 2130968640;
        public static final int mupdfviewer_main = 2130968641;
        public static final int mupdfviewer_outline_entry = 2130968642;
        public static final int mupdfviewer_picker_entry = 2130968643;
        public static final int mupdfviewer_print_dialog = 2130968644;
        public static final int mupdfviewer_textentry = 2130968645;

        public layout() {
        }
    }

    public static final class menu {
        public static final int mupdfviewer_main = 2131820547;

        public menu() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296276;
        public static final int mupdfviewer_about_res = 2131296760;
        public static final int mupdfviewer_accept = 2131296761;
        public static final int mupdfviewer_action_about = 2131296762;
        public static final int mupdfviewer_cancel = 2131296763;
        public static final int mupdfviewer_cannot_open_buffer = 2131296764;
        public static final int mupdfviewer_cannot_open_document = 2131296765;
        public static final int mupdfviewer_cannot_open_document_Reason = 2131296766;
        public static final int mupdfviewer_cannot_open_file_Path = 2131296767;
        public static final int mupdfviewer_choose_value = 2131296768;
        public static final int mupdfviewer_copied_to_clipboard = 2131296769;
        public static final int mupdfviewer_copy = 2131296770;
        public static final int mupdfviewer_copy_text = 2131296771;
        public static final int mupdfviewer_copy_text_to_the_clipboard = 2131296772;
        public static final int mupdfviewer_delete = 2131296773;
        public static final int mupdfviewer_dismiss = 2131296774;
        public static final int mupdfviewer_document_has_changes_save_them_ = 2131296775;
        public static final int mupdfviewer_draw_annotation = 2131296776;
        public static final int mupdfviewer_edit_annotations = 2131296777;
        public static final int mupdfviewer_enter_password = 2131296778;
        public static final int mupdfviewer_entering_reflow_mode = 2131296779;
        public static final int mupdfviewer_fill_out_text_field = 2131296780;
        public static final int mupdfviewer_format_currently_not_supported = 2131296781;
        public static final int mupdfviewer_highlight = 2131296782;
        public static final int mupdfviewer_ink = 2131296783;
        public static final int mupdfviewer_leaving_reflow_mode = 2131296784;
        public static final int mupdfviewer_more = 2131296785;
        public static final int mupdfviewer_no = 2131296786;
        public static final int mupdfviewer_no_further_occurrences_found = 2131296787;
        public static final int mupdfviewer_no_media_hint = 2131296788;
        public static final int mupdfviewer_no_media_warning = 2131296789;
        public static final int mupdfviewer_no_text_selected = 2131296790;
        public static final int mupdfviewer_not_supported = 2131296791;
        public static final int mupdfviewer_nothing_to_save = 2131296792;
        public static final int mupdfviewer_okay = 2131296793;
        public static final int mupdfviewer_outline_title = 2131296794;
        public static final int mupdfviewer_parent_directory = 2131296795;
        public static final int mupdfviewer_picker_title_App_Ver_Dir = 2131296796;
        public static final int mupdfviewer_print = 2131296797;
        public static final int mupdfviewer_print_failed = 2131296798;
        public static final int mupdfviewer_save = 2131296799;
        public static final int mupdfviewer_search = 2131296800;
        public static final int mupdfviewer_search_backwards = 2131296801;
        public static final int mupdfviewer_search_document = 2131296802;
        public static final int mupdfviewer_search_forwards = 2131296803;
        public static final int mupdfviewer_searching_ = 2131296804;
        public static final int mupdfviewer_select = 2131296805;
        public static final int mupdfviewer_select_text = 2131296806;
        public static final int mupdfviewer_strike_out = 2131296807;
        public static final int mupdfviewer_text_not_found = 2131296808;
        public static final int mupdfviewer_toggle_links = 2131296809;
        public static final int mupdfviewer_toggle_reflow_mode = 2131296810;
        public static final int mupdfviewer_underline = 2131296811;
        public static final int mupdfviewer_yes = 2131296812;
        public static final int version = 2131297272;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;

        public style() {
        }
    }
}
