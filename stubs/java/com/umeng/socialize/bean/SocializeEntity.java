// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the
// entity a share reports with its result; the app only passes it on.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
