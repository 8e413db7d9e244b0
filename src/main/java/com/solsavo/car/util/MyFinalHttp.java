/*
 * Subclasses FinalHttp without changes, so it behaves exactly like FinalHttp.
 */
package com.solsavo.car.util;

import net.tsz.afinal.FinalHttp;

public class MyFinalHttp extends FinalHttp {

}
