// Stand-in for Huawei ScanKit's scan screen (not served here). Having no camera, the screen decodes the PNG picture
// that its Intent's data names with ZXing, looking only for the chosen types, and answers RESULT_OK with
// "SCAN_RESULT" and "SCAN_RESULT_CODE" 0, or RESULT_CANCELED when it finds no code.
package com.huawei.hms.hmsscankit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.zxing.BarcodeFormat.*
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import java.io.File
import javax.imageio.ImageIO

object ScanUtil {
  fun startScan(activity : Activity, requestCode : Int, options : HmsScanAnalyzerOptions) =
    activity.startActivityForResult(Intent(activity, ScanActivity::class.java).putExtra("types", options.scanTypes), requestCode)
}

class ScanActivity : Activity() {
  // ZXing's formats in the order of HmsScan's type bits.
  private val formats = listOf(QR_CODE, AZTEC, DATA_MATRIX, PDF_417, CODE_39, CODE_93, CODE_128, EAN_13, EAN_8, ITF, UPC_A, UPC_E, CODABAR)

  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    val types = intent.getIntExtra("types", HmsScan.ALL_SCAN_TYPE)
    val found = try {
      val picture = ImageIO.read(File(intent.data!!.path!!))
      val pixels = picture.getRGB(0, 0, picture.width, picture.height, null, 0, picture.width)
      MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels))),
        mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.filterIndexed { i, _ -> types and (1 shl i) != 0 }, DecodeHintType.TRY_HARDER to true))
    } catch (e : Exception) {
      null
    }
    if (found == null) setResult(RESULT_CANCELED)
    else setResult(RESULT_OK, Intent().putExtra("SCAN_RESULT", HmsScan(found.text, 1 shl formats.indexOf(found.barcodeFormat))).putExtra("SCAN_RESULT_CODE", 0))
    finish()
  }
}
