// Stand-in for Huawei ScanKit's scan result (not served here): the decoded text and its type, one bit per type.
package com.huawei.hms.ml.scan

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds only the text and the type here, while ScanKit's HmsScan also carries corner points and
 * more.
 */
class HmsScan(val originalValue : String, val scanType : Int) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest : Parcel, flags : Int) {
    dest.writeString(originalValue)
    dest.writeInt(scanType)
  }

  companion object {
    const val QRCODE_SCAN_TYPE = 1
    const val AZTEC_SCAN_TYPE = 2
    const val DATAMATRIX_SCAN_TYPE = 4
    const val PDF417_SCAN_TYPE = 8
    const val CODE39_SCAN_TYPE = 16
    const val CODE93_SCAN_TYPE = 32
    const val CODE128_SCAN_TYPE = 64
    const val EAN13_SCAN_TYPE = 128
    const val EAN8_SCAN_TYPE = 256
    const val ITF14_SCAN_TYPE = 512
    const val UPCCODE_A_SCAN_TYPE = 1024
    const val UPCCODE_E_SCAN_TYPE = 2048
    const val CODABAR_SCAN_TYPE = 4096
    const val ALL_SCAN_TYPE = 8191

    @JvmField val CREATOR = object : Parcelable.Creator<HmsScan> {
      override fun createFromParcel(source : Parcel) = HmsScan(source.readString()!!, source.readInt())
      override fun newArray(size : Int) = arrayOfNulls<HmsScan>(size)
    }
  }
}
