// Stand-in for the Qiyu customer-service SDK (not served by any registry): where a consultation starts.
// The app only passes null, so the stand-in has no members.
package com.qiyukf.unicorn.api;

public class ConsultSource {
}
