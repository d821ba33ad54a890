/*
 * Adds no members, so all its behavior is inherited unchanged from the superclass.
 */
package uni.UNI89F6055.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{

}
