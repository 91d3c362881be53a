/*
 * Callback that receives each AmapsLocation built by MyAMapLocationListener.
 */
package uts.sdk.modules.xtfAmap

interface OnLocListener {
  fun onRecvice(loc: AmapsLocation);
}
