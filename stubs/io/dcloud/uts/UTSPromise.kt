// Stand-in for the plug-in host runtime's promise: the executor runs at once, the first resolve or reject wins,
// then and catch run when it settles, and what their function throws rejects the promise they return.
package io.dcloud.uts

class UTSPromise<T>(executor : (resolve : (T) -> Unit, reject : (Any?) -> Unit) -> Unit) {
  private var state = 0 // 0 pending, 1 resolved, 2 rejected
  private var value : Any? = null
  private val waiting = ArrayList<() -> Unit>()

  init {
    try { executor({ settle(1, it) }, { settle(2, it) }) } catch (e : Throwable) { settle(2, e) }
  }

  private fun settle(to : Int, result : Any?) {
    if (state != 0) return
    state = to
    value = result
    waiting.forEach { it() }
  }

  private fun <R> next(step : (resolve : (R) -> Unit, reject : (Any?) -> Unit) -> Unit) = UTSPromise<R> { resolve, reject ->
    val run = { try { step(resolve, reject) } catch (e : Throwable) { reject(e) } }
    if (state == 0) waiting.add(run) else run()
  }

  @Suppress("UNCHECKED_CAST")
  fun <R> then(fn : (T) -> R) = next<R> { resolve, reject -> if (state == 1) resolve(fn(value as T)) else reject(value) }

  fun `catch`(fn : (Any?) -> Unit) = next<Any?> { resolve, _ -> resolve(if (state == 2) fn(value) else value) }
}
