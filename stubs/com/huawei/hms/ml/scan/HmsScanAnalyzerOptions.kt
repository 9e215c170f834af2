// Stand-in for Huawei ScanKit's scan options (not served here): the types to look for.
package com.huawei.hms.ml.scan

class HmsScanAnalyzerOptions private constructor(val scanTypes : Int) {
  class Creator {
    private var types = HmsScan.ALL_SCAN_TYPE

    fun setHmsScanTypes(type : Int, vararg more : Int) = apply { types = more.fold(type) { all, t -> all or t } }

    // The stand-in screen has no camera view: these settings change nothing.
    fun setErrorCheck(errorCheck : Boolean) = this
    fun setViewType(viewType : Int) = this

    fun create() = HmsScanAnalyzerOptions(types)
  }
}
