/*
 * Wraps one native engine, held by a long handle, behind a process-wide singleton. getInstance
 * creates the engine through nCreate and destroy frees it through nDelete. Each public method
 * forwards the stored handle, with its arguments, to a static native function that does the work.
 */
package net.dalmero.packagefas;

import android.text.TextUtils;

public class PackageFAS {

  /*************************************************************/
  /*                          static                           */
  /*************************************************************/
  private static volatile PackageFAS instance;

  /**
   * Synchronized on the class together with destroy, so a native object is created at most once
   * per live instance and never while another thread is freeing one.
   */
  public synchronized static PackageFAS getInstance() {
    if (instance == null) instance = new PackageFAS();
    return instance;
  }

  public synchronized static void destroy() {
    if (instance != null) {
      // Zeroing the handle after nDelete keeps a second destroy from deleting it twice; clearing
      // instance makes the next getInstance build a fresh native object.
      if (instance.nativeObject != 0) {
        nDelete(instance.nativeObject);
        instance.nativeObject = 0;
      }
      instance = null;
    }
  }

  /*************************************************************/
  /*                             jni                           */
  /*************************************************************/
  static {
    System.loadLibrary("packagefas");
  }

  /*************************************************************/
  /*                    member variables                       */
  /*************************************************************/

  /** 方便在native层用缓存变量, 取值时允许一次生命周期 */
  private long nativeObject;


  /*************************************************************/
  /*                    constructor method                     */
  /*************************************************************/

  private PackageFAS() {
    nativeObject = nCreate();
  }


  /*************************************************************/
  /*                        public  method                     */
  /*************************************************************/

  public int initialize(String fasModelPath,
                        int leverId,
                        int deviceId,
                        double[] fasThresholds,
                        String lic) {

    // leverId and deviceId pass unchecked; an empty model path, or a null threshold array or
    // licence string, is rejected before it reaches native code.
    if (TextUtils.isEmpty(fasModelPath) || fasThresholds == null || lic == null) {
      throw new IllegalArgumentException("invalid parameters");
    }

    return nInitialize(nativeObject,
        fasModelPath,
        leverId,
        deviceId,
        fasThresholds,
        lic);
  }

  public int faceSpoofingDetect(long imageAddr, int[] faceLandmark, long result) {
    // Requires at least 10 landmark entries; imageAddr and result are raw addresses passed through
    // without checks.
    if (faceLandmark == null || faceLandmark.length < 10) {
      throw new IllegalArgumentException("invalid parameters");
    }
    return nFaceSpoofingDetect(nativeObject,
        imageAddr,
        faceLandmark,
        result);
  }

  public void reset() {
    nReset(nativeObject);
  }

  /*************************************************************/
  /*                     jni native method                     */
  /*************************************************************/

  private static native long nCreate();
  private static native int nInitialize(long nativeObject, String fasModelPath, int leverId, int deviceId, double[] fasThresholds, String lic);
  private static native int nFaceSpoofingDetect(long nativeObject, long imageAddr, int[] faceLandmark, long result);
  private static native void nReset(long nativeObject);
  private static native void nDelete(long nativeObject);

}
