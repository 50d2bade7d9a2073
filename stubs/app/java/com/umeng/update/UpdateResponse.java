// Plain stand-in for Umeng update's UpdateResponse: the update service's answer (here always "no update", so it carries nothing).
package com.umeng.update;

public class UpdateResponse {
}
