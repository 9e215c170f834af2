/*
 * Scans codes through the HMS ScanKit default scanning screen and reports the outcome through the
 * success, fail and complete callbacks of ScanCodeOption. scanCode first registers an
 * activity-result listener, then requests camera permission, plus storage_read unless
 * onlyFromCamera is true. On grant, it turns the requested scan type names into HMS type numbers
 * and starts the scan activity with request code 100. The listener ignores other request codes,
 * defers its work by 50 ms through the shared timer, unregisters itself, and maps the returned
 * intent to callbacks. Denial and permission errors also unregister the listener before reporting
 * failure.
 */
package uts.sdk.modules.limeScan

import android.app.Activity
import android.content.Intent
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts._uA
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.setTimeout

open class LScanManager : HMScanManager {
  /**
   * Optional preset creator used in defaultMode; when null, a fresh Creator is built per scan,
   * otherwise the same instance is reconfigured on each call.
   */
  var creator : HmsScanAnalyzerOptions.Creator? = null

  /**
   * Handle of the pending deferred result handler, so a second result within 50 ms cancels the
   * first; -1 means none has been scheduled yet.
   */
  private var timer : Number = -1
  private var REQUEST_CODE_SCAN : Number = 18
  override fun scanCode(options: ScanCodeOption) {

    try {

      // Registered before the permission request so it is already in place when the scan activity
      // returns.
      UTSAndroid.onAppActivityResult( fun (requestCode : Int, resultCode : Int, data : Intent?){
        if (requestCode != 100) return
        clearTimeout(timer)
        timer = setTimeout(fun () {
          // Unregistering first stops later activity results from firing this call's callbacks
          // again.
          UTSAndroid.offAppActivityResult()
          if (resultCode == Activity.RESULT_OK) {
      
                if (data != null) {
                    // A missing SCAN_RESULT_CODE reads as 0 and takes the success path.
                    val errorCode : Int = data.getIntExtra("SCAN_RESULT_CODE", 0)
                    if(errorCode == 0 ){
                        val result : HmsScan? = data.getParcelableExtra<HmsScan>("SCAN_RESULT")
                        if (result != null) {
                            // Reports the raw text and the name found in reverseScanTypeMap for
                            // the returned type number; the String cast assumes every returned
                            // type has an entry there.
                            options.success?.invoke( ScanCodeSuccessCallbackResultImpl(""+result.originalValue, reverseScanTypeMap.get(result.scanType) as String));
                            options.complete?.invoke( GeneralCallbackResultImpl("ok"));
                        }else{
                          var callbackResult = GeneralCallbackResultImpl("无效返回")
                          options.fail?.invoke( callbackResult );
                          options.complete?.invoke( callbackResult );
                        }
                    }else if(errorCode == 2 ){
                        //无文件权限，请求文件权限
                        PermissionHelper.checkSelfPermission(_uA("storage"))

                        var callbackResult = GeneralCallbackResultImpl("无文件权限，请求文件权限")
                        options.fail?.invoke( callbackResult);
                        options.complete?.invoke( callbackResult);
                    }else{
                        var callbackResult = GeneralCallbackResultImpl("无效返回")
                        options.fail?.invoke( callbackResult );
                        options.complete?.invoke( callbackResult );
                    }
                }else{
                    var callbackResult = GeneralCallbackResultImpl("无效返回")
                    options.fail?.invoke( callbackResult );
                    options.complete?.invoke( callbackResult );
                }
            }else{
              var callbackResult = GeneralCallbackResultImpl("用户取消扫码")
              options.fail?.invoke( callbackResult );
              options.complete?.invoke( callbackResult );
            }
        }, 50)
      })

      val granted = PermissionHelper.checkSelfPermission(if(options.onlyFromCamera == true) _uA("camera") else _uA("camera", "storage_read"))
      granted.then(fun(result : Boolean){
        if(result) {
            val listConcat : UTSArray<Number> = UTSArray<Number>()

            // A set removes duplicates, e.g. ["barCode", "ean13"] adds ean13's number only once.
            val list = mutableSetOf<Number>()

            options.scanType?.forEach(fun(item : String){
              if(item == "barCode"){
                _uA("code128", "code39", "code93", "codabar", "ean13", "ean8", "itf", "upcA", "upcE").forEach(fun(k : String){
                  if(scanTypeMap.has(k) == false)return
                  list.add(scanTypeMap.get(k)!!)
                })
              }else{
                // Unknown names are skipped; return leaves only this lambda, not scanCode.
                if(scanTypeMap.has(item) == false)return
                list.add(scanTypeMap.get(item)!!)
              }
            })

            list.forEach(fun(item : Number){
              listConcat.push(item.toInt())
            })

            if(options.scanMode == null || options.scanMode == "defaultMode"){
              val adapterCreator = creator ?: HmsScanAnalyzerOptions.Creator()
              // Lists of one to three types are passed one by one; any other count, including zero
              // when scanType is null or all names are unknown, falls back to the fixed mask 8191.
              if(numberEquals(listConcat.length, 1)){
                adapterCreator.setHmsScanTypes(listConcat[0].toInt())
              }else if(numberEquals(listConcat.length, 2)) {
                adapterCreator.setHmsScanTypes(listConcat[0].toInt(), listConcat[1].toInt())
              }else if(numberEquals(listConcat.length, 3)) {
                adapterCreator.setHmsScanTypes(listConcat[0].toInt(), listConcat[1].toInt(), listConcat[2].toInt())
              }else{
                adapterCreator.setHmsScanTypes(8191)
              }

              val analyzerOptions = adapterCreator.setErrorCheck(true)
              .setViewType(0)
              .create()
              // Request code 100 must match the check in the result listener.
              ScanUtil.startScan(UTSAndroid.getUniActivity()!!, 100, analyzerOptions)
            } else if (options.scanMode == "multiProcessorMode") {
            }
        } else {
          // No scan will start, so the listener is removed before reporting.
          UTSAndroid.offAppActivityResult()
          var callbackResult = GeneralCallbackResultImpl("用户拒绝了存储权限")
          options.fail?.invoke( callbackResult );
          options.complete?.invoke( callbackResult );
          console.log("用户拒绝了存储权限");
        }
      }).`catch`(fun(e: Any?){
        UTSAndroid.offAppActivityResult()
        // The cast assumes the rejection value is an Exception.
        var msg = (e as Exception).message
        var callbackResult = GeneralCallbackResultImpl(msg ?: "权限错误");
        options.fail?.invoke( callbackResult );
        options.complete?.invoke( callbackResult );
      });

    } catch(error: Throwable){
      // The cast assumes anything thrown here is a UTSError.
      var callbackResult = GeneralCallbackResultImpl((error as UTSError).message);
      options.fail?.invoke( callbackResult );
      options.complete?.invoke( callbackResult );
    }

  }
}
