package com.example.ui.editor

// Default content type: no item declares one.
private object FilterNullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
