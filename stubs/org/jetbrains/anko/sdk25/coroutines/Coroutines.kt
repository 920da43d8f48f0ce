// Stand-in for Anko's coroutine listeners: click, item-selected and text-changed handlers.
package org.jetbrains.anko.sdk25.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each click launches the handler on the main dispatcher; it starts at once, inside the click.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    // Starts the handler at once, inside the click, whereas Anko's version takes a context
    // argument and dispatches the launch, so its handler runs after the click returns.
    setOnClickListener { v ->
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { handler(v) }
    }
}

fun AdapterView<out Adapter>.onItemSelectedListener(init: __AdapterView_OnItemSelectedListener.() -> Unit) {
    setOnItemSelectedListener(__AdapterView_OnItemSelectedListener().apply(init))
}

class __AdapterView_OnItemSelectedListener : AdapterView.OnItemSelectedListener {
    private var selected: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun onItemSelected(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        selected = listener
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selected?.invoke(parent, view, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) {
    addTextChangedListener(__TextWatcher().apply(init))
}

class __TextWatcher : TextWatcher {
    private var changed: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var after: ((Editable?) -> Unit)? = null

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        changed = listener
    }

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        after = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        changed?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }
}
