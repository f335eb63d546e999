package com.android.billingclient;

public final class R {

  private R() {}

  /** Resource type for raw files. */
  public static final class raw {

    public static final int com_android_billingclient_heterodyne_info = 2131755345;
    public static final int com_android_billingclient_registration_info = 2131755346;

    private raw() {}
  }

  /** Resource type for xml files. */
  public static final class xml {

    public static final int com_android_billingclient_phenotype = 2132017154;

    private xml() {}
  }
}
