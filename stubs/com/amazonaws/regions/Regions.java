// Stand-in for the AWS Android SDK's Regions: the SDK is not part of this build.
package com.amazonaws.regions;

/** The regions the code names. */
public enum Regions {
  US_WEST_2("us-west-2"),
  AP_NORTHEAST_1("ap-northeast-1");

  private final String name;

  Regions(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static Regions fromName(String regionName) {
    for (Regions region : values()) {
      if (region.name.equals(regionName)) {
        return region;
      }
    }
    throw new IllegalArgumentException("Cannot create enum from " + regionName + " value!");
  }
}
