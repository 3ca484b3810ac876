package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060022;

    public static int purple_200 = 0x7f060058;

    public static int purple_500 = 0x7f060059;

    public static int purple_700 = 0x7f06005a;

    public static int teal_200 = 0x7f060067;

    public static int teal_700 = 0x7f060068;

    public static int white = 0x7f06006d;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon_montage_1796504164665 = 0x7f08004f;

    public static int ic_launcher_background = 0x7f080075;

    public static int ic_launcher_foreground = 0x7f080076;

    public static int img_studio_hero_1796504165659 = 0x7f08007a;

    public static int img_template_cinema_1796504166755 = 0x7f08007b;

    public static int img_template_reel_1796504166670 = 0x7f08007c;
  }

  public static final class font {
    private font() {}

    public static int cairo = 0x7f090000;

    public static int jetbrains_mono = 0x7f090001;

    public static int space_grotesk = 0x7f090002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int action_export_mp4 = 0x7f0f001b;

    public static int action_new_project = 0x7f0f001c;

    public static int action_save_template = 0x7f0f001d;

    public static int action_sign_out = 0x7f0f001e;

    public static int app_name = 0x7f0f0022;

    public static int auth_sign_in_google = 0x7f0f0023;

    public static int auth_subtitle = 0x7f0f0024;

    public static int cd_back = 0x7f0f002c;

    public static int cd_play_pause = 0x7f0f002d;

    public static int cd_redo = 0x7f0f002e;

    public static int cd_save_project = 0x7f0f002f;

    public static int cd_undo = 0x7f0f0030;

    public static int cd_zoom_in = 0x7f0f0031;

    public static int cd_zoom_out = 0x7f0f0032;

    public static int firestore_database_id = 0x7f0f0053;

    public static int nav_exports = 0x7f0f0092;

    public static int nav_projects = 0x7f0f0093;

    public static int nav_templates = 0x7f0f0094;

    public static int studio_tagline = 0x7f0f009f;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 0x7f100110;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;
  }
}
