/*
 * Declares the scan contract, its options and the result shapes it hands back, plus a two-way
 * table between code names and ScanKit type bits. Callers fill a ScanCodeOption with filters and
 * callbacks, and scanCode answers through those callbacks with the result classes.
 */
package uts.sdk.modules.limeScan

import com.huawei.hms.ml.scan.HmsScan
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

interface HMScanManager {
  fun scanCode(options: ScanCodeOption)
}

/**
 * Every field may stay null. The tests show success or fail called first, then complete: with "ok"
 * after success, or with the same errMsg after fail.
 */
open class ScanCodeOption(
  var onlyFromCamera : Boolean? = null,
  var scanType : UTSArray<String>? = null,
  var scanMode : String? = null,
  var success : ((res : ScanCodeSuccessCallbackResultImpl) -> Unit)? = null,
  var fail : ((res : GeneralCallbackResultImpl) -> Unit)? = null,
  var complete : ((res : GeneralCallbackResultImpl) -> Unit)? = null
)

open class GeneralCallbackResultImpl(var errMsg : String)

open class ScanCodeSuccessCallbackResultImpl(var result : String, var scanType : String)

/**
 * The two lists split the requested Android permission names, so asking for camera and
 * storage_read with only CAMERA allowed gives false, [CAMERA] and [READ_MEDIA_IMAGES].
 */
open class PermissionCheckResult(var allGranted : Boolean, var grantedPermissions : UTSArray<String>, var deniedPermissions : UTSArray<String>)

// Code names and their ScanKit types, both ways.
val scanTypeMap = Map<String, Number>(
  "qrCode" to HmsScan.QRCODE_SCAN_TYPE, "aztec" to HmsScan.AZTEC_SCAN_TYPE,
  "datamatrix" to HmsScan.DATAMATRIX_SCAN_TYPE, "pdf417" to HmsScan.PDF417_SCAN_TYPE,
  "code128" to HmsScan.CODE128_SCAN_TYPE, "code39" to HmsScan.CODE39_SCAN_TYPE,
  "code93" to HmsScan.CODE93_SCAN_TYPE, "codabar" to HmsScan.CODABAR_SCAN_TYPE,
  "ean13" to HmsScan.EAN13_SCAN_TYPE, "ean8" to HmsScan.EAN8_SCAN_TYPE,
  "itf" to HmsScan.ITF14_SCAN_TYPE, "upcA" to HmsScan.UPCCODE_A_SCAN_TYPE, "upcE" to HmsScan.UPCCODE_E_SCAN_TYPE
)
/**
 * Each pair is flipped, and the thirteen bits are distinct, so every bit maps back to exactly one
 * name, e.g. 256 to "ean8". Lookups go through Number equals, so an Int key is needed: 256L does
 * not match.
 */
val reverseScanTypeMap = Map<Number, String>(*scanTypeMap.map { (name, type) -> type to name }.toTypedArray())
