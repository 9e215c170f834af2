// Stand-in for the plug-in host runtime's core types (not served by any registry): arrays, maps, errors, numbers, console.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
  val length : Number get() = size
  fun push(item : T) : Number { add(item); return size }
  fun includes(item : T) = contains(item)
  fun filter(test : (T) -> Boolean) = filterTo(UTSArray<T>(), test)
}

fun <T> _uA(vararg items : T) = UTSArray<T>().apply { addAll(items) }

open class Map<K, V>(vararg entries : Pair<K, V>) : LinkedHashMap<K, V>() {
  init { putAll(entries) }
  fun has(key : K) = containsKey(key)
}

open class UTSError(override val message : String) : Exception(message)

fun numberEquals(a : Number, b : Number) = a.toDouble() == b.toDouble()

fun Number.toString(radix : Number) : String = java.lang.Long.toString(toLong(), radix.toInt())

object console {
  fun log(vararg args : Any?) = println(args.joinToString(" "))
  fun error(vararg args : Any?) = System.err.println(args.joinToString(" "))
}
