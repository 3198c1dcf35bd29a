package com.weltafen.evrobex.sdk.ads;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_wallet_install = 2131558549;

    public static final int app_wallet_install_wallet_from_ads = 2131558550;

    public static final int app_wallet_install_wallet_from_iab = 2131558551;

    public static final int app_wallet_skip = 2131558552;

    public static final int app_wallet_wallet_missing = 2131558553;

    public static final int poa_wallet_not_installed_notification_body = 2131558554;

    public static final int poa_wallet_not_installed_notification_title = 2131558555;
  }

  public static final class layout {
    private layout() {}

    public static final int install_dialog_activity = 2131361855;

    public static final int loading_dialog_install = 2131361856;

    public static final int wallet_install_dialog = 2131361857;
  }

  public static final class id {
    private id() {}

    public static final int dialog_wallet_install_button_cancel = 2131230984;

    public static final int dialog_wallet_install_button_download = 2131230985;

    public static final int dialog_wallet_install_image_graphic = 2131230986;

    public static final int dialog_wallet_install_image_icon = 2131230987;

    public static final int dialog_wallet_install_text_message = 2131230988;

    public static final int loading_dialog_install = 2131361856;

    public static final int progressBar = 2131230892;
  }

  public static final class drawable {
    private drawable() {}

    public static final int background_card = 2131165389;

    public static final int dialog_wallet_install_download_button_background = 2131165390;

    public static final int dialog_wallet_install_empty_image = 2131165391;

    public static final int dialog_wallet_install_graphic = 2131165392;

    public static final int dialog_wallet_install_icon = 2131165393;

    public static final int dialog_wallet_install_parent_background = 2131165394;

    public static final int dialog_wallet_install_shape_color_normal = 2131165395;

    public static final int dialog_wallet_install_shape_color_pressed = 2131165396;

    public static final int gradient_progress = 2131165397;
  }

  public static final class color {
    private color() {}

    public static final int btn_end_gradient_color = 2131034275;

    public static final int btn_start_gradient_color = 2131034276;

    public static final int dialog_wallet_install_download_button_text_color = 2131034277;

    public static final int transparent = 2131034278;

    public static final int white = 2131034274;
  }

  public static final class bool {
    private bool() {}

    public static final int dialog_wallet_install_has_image = 2130968583;
  }
}
