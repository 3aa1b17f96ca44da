package dev.ipf.whitenoise.android.ui.conversation

/** Lazy list `key` provider: applies [key] to each index and its item. */
class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The returned keys must be unique within the list and saveable on Android.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
