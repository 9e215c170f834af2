/*
 * Maps capability names such as camera, photo and storage to Android permission strings, chosen by
 * the device's API level. It then checks and requests those permissions through UTSAndroid and
 * reports the outcome through promises that only resolve. checkSelfPermission and
 * checkPermissionDetail both go through getRequiredPermissions, which maps and dedups the names,
 * then check the grant against the uni activity before asking. The only shared state is a lazily
 * cached targetSdkVersion in the companion object, which is used only for logging.
 */
package uts.sdk.modules.limeScan

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.toString

open class PermissionHelper {
	
	companion object {
		//常量
		private const val STORAGE_PERMISSION="android.permission.READ_EXTERNAL_STORAGE";
		private const val WRITE_PERMISSION="android.permission.WRITE_EXTERNAL_STORAGE";
		private const val CAMERA_PERMISSION="android.permission.CAMERA";
		private const val READ_MEDIA_IMAGES="android.permission.READ_MEDIA_IMAGES";
		/**
		 * Null means not yet read; once set, including to 0 after a failure, it is returned as is
		 * and never looked up again.
		 */
		private var targetSdkVersion:Number?=null

		 private fun getTargetSdkVersion():Number {
            // 检查缓存
            if (targetSdkVersion != null) {
                return targetSdkVersion!!;
            }
			// Any exception here is caught below and cached as 0, including the one thrown when
			// the app context is null and hits the !! assertion.
			try {
			    // 获取 Context
			    val context = UTSAndroid.getAppContext()!!;
			    
			    // 使用 PackageManager 获取包信息
			    val packageManager = context.getPackageManager();
			    val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			    val applicationInfo = packageInfo.applicationInfo;
			    
			    if (applicationInfo != null) {
			        targetSdkVersion = applicationInfo.targetSdkVersion;
			    } else {
			        targetSdkVersion = 0; // 默认为0
			    }
			} catch (error: Throwable) {
    				console.error("获取 targetSdkVersion 失败:", error.message);
    				targetSdkVersion = 0;
				}
                return targetSdkVersion ?: 0
			}
			
        // 根据系统版本选择媒体读取权限
        fun getMediaReadPermission(): String {
			// Only the device's runtime API level decides the result; targetSdk is fetched just
			// for the log line. Example: on API 33 or above this returns READ_MEDIA_IMAGES, and on
			// API 32 it returns READ_EXTERNAL_STORAGE.
			val sdkInt=android.os.Build.VERSION.SDK_INT
            val targetSdk = getTargetSdkVersion();
			console.log("SDK版本: ${sdkInt}, targetSdk: ${targetSdk.toString(10)}");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				// Android 13 及以上，使用新权限
				return READ_MEDIA_IMAGES;
			}
			// Android 12 及以下，使用旧权限
			return STORAGE_PERMISSION;
		}

		fun getStorageWritePermission():String{
			val sdkInt=android.os.Build.VERSION.SDK_INT
			console.log("SDK版本: ${sdkInt}");
			// From API 33 up this returns the MANAGE_EXTERNAL_STORAGE string; below that it
			// returns WRITE_EXTERNAL_STORAGE.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				return "android.permission.MANAGE_EXTERNAL_STORAGE";
			}
			return WRITE_PERMISSION;
		}

		 fun getRequiredPermissions(types:UTSArray<String>):UTSArray<String>{
		 	 val  permissions=UTSArray<String>();
			 // 类型映射为权限并去重，保持原有顺序
			 val sets=LinkedHashSet(types.map(fun(e: String): String {
			 	when(e){
			 		"storage_read"->{
			 			return getMediaReadPermission()
					 }
					 "storage_write"->{
					 	return getStorageWritePermission()
					 }
			 		"media"->{
			 			return getMediaReadPermission()
					 }
			 		"camera"->{
			 			return CAMERA_PERMISSION
					 }
					 "photo"->{
							// photo maps to READ_MEDIA_IMAGES on every API level, unlike media and
							// storage_read, which fall back to the old permission below 33.
							return READ_MEDIA_IMAGES
					 }
					 "storage"->{
					 	return getStorageWritePermission()
					 }
				}
				// Any unrecognised type maps to an empty string, which the set then keeps at most
				// once.
				return "";
				}))
				sets.forEach(fun(e: String){
					permissions.push(e)	
				})
				console.log("permissions",permissions.length)
				return permissions
			}
		 	  // 检查并申请权限
		 	  fun checkSelfPermission(types: UTSArray<String>):UTSPromise<Boolean> {
				this.debugInfo()
				var permissions=getRequiredPermissions(types);
				console.log("申请了这些权限", permissions)
		 	      // The promise never rejects. An existing grant resolves true; otherwise the
		 	      // request's success callback resolves its allRight flag and its failure callback
		 	      // resolves false. getUniActivity()!! throws if no activity is available.
		 	      return UTSPromise<Boolean>{resolve,_reject->
		 	          if (UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permissions)) {
		 	              // 已有权限
		 	              resolve(true);
		 	          } else {
		 	              // 申请权限
		 	              UTSAndroid.requestSystemPermission(
		 	                  UTSAndroid.getUniActivity()!!,
		 	                  permissions,
		 	                  { allRight:Boolean, _:UTSArray<String> ->
		 	                      resolve(allRight);
		 	                  },
		 	                  { _:Boolean, _:UTSArray<String> ->
		 	                      resolve(false);
		 	                  }
		 	              );
		 	          }
		 	      }
		 	  }

            // 获取详细权限检查结果
            fun checkPermissionDetail(types:UTSArray<String>):UTSPromise<PermissionCheckResult> {
                var permissions=getRequiredPermissions(types);
                // Resolves a PermissionCheckResult built from, in order, an overall granted flag,
                // the granted permissions and the denied ones; when everything is already granted,
                // the denied list is empty.
                return UTSPromise<PermissionCheckResult>{ resolve, _reject ->
                    val has = UTSAndroid.checkSystemPermissionGranted(
                        UTSAndroid.getUniActivity()!!,
                        permissions
                    );
                    
                    if (has) {
                        resolve(PermissionCheckResult(
                            true,
                            permissions,
                            UTSArray<String>()
                        ));
                    } else {
                        UTSAndroid.requestSystemPermission(
                            UTSAndroid.getUniActivity()!!,
                            permissions,
                            { allRight: Boolean, givenPermissionArr: UTSArray<String> ->
                                val deniedList = permissions.filter({ p: String -> !givenPermissionArr.includes(p) });
                                resolve(PermissionCheckResult(
                                    allRight,
                                    givenPermissionArr,
                                    deniedList
                                ));
                            },
                            { _: Boolean, givenPermissionArr: UTSArray<String> ->
                                val deniedList = permissions.filter({ p: String -> !givenPermissionArr.includes(p) });
                                // The failure callback forces the flag to false but still reports
                                // the partial grant and the derived denied list.
                                resolve(PermissionCheckResult(
                                    false,
                                    givenPermissionArr,
                                    deniedList
                                ));
                            }
                        );
                    }
                }
            }

            // 专用方法：检查相机权限
            fun checkCameraPermission():UTSPromise<Boolean> {
				// Each helper passes a single type, so the request holds exactly one permission
				// string.
				return this.checkSelfPermission(_uA("camera"))
            }

            // 专用方法：检查相册权限
            fun checkPhotoPermissions():UTSPromise<Boolean> {
				return this.checkSelfPermission(_uA("photo"))
                
            }

            // 专用方法：检查存储权限（用于文件保存）
            fun checkStoragePermission():UTSPromise<Boolean> {
				return this.checkSelfPermission(_uA("storage"))
            }

         // 调试信息
		fun debugInfo() {
            console.log("=== 权限调试信息 ===");
            console.log("Android版本: " + android.os.Build.VERSION.RELEASE);
            console.log("TIRAMISU: " + android.os.Build.VERSION_CODES.TIRAMISU);
            console.log("SDK_INT: " + android.os.Build.VERSION.SDK_INT);
            // On the first checkSelfPermission call this read fills the targetSdkVersion cache;
            // the next line's call also prints its own SDK log line.
            console.log("targetSdkVersion: " + getTargetSdkVersion().toString(10));
            console.log("媒体读取权限: " + getMediaReadPermission());
            console.log("====================");
        }
	}
}
