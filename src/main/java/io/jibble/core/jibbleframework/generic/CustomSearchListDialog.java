/*
 * Dialog that lists strings and reports a tap to an OnClientDialogListItemClicked listener with
 * the item text and position. The constructor inflates the layout, wires the filter box to the
 * adapter's filter and binds the list. Typing narrows the list, and onStop detaches the text
 * watcher.
 */
package io.jibble.core.jibbleframework.generic;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import io.jibble.core.jibbleframework.R;
import io.jibble.core.jibbleframework.interfaces.OnClientDialogListItemClicked;

public class CustomSearchListDialog extends Dialog {

    private EditText filterText;

    ArrayAdapter<String> adapter;
    private ListView listView;

    public CustomSearchListDialog(Context context, String[] array, String title, OnClientDialogListItemClicked listener) {
        super(context);
        setContentView(R.layout.custom_search_list_dialog);

        setTitle(title);

        filterText = (EditText) findViewById(R.id.EditBox);
        filterText.addTextChangedListener(filterTextWatcher);


        // Filtering is offered only from ten items up; with nine or fewer the box is hidden but
        // still carries the watcher.
        if (array.length < 10) {
            filterText.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.List);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, array);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Text and position come from the current, possibly filtered, list, so after filtering
            // i need not match the index in the original array.
            listener.onItemClicked(listView.getItemAtPosition(i) + "", i);
        });

    }

    /**
     * Field initializers run after super and before the constructor body, so this watcher already
     * exists when the constructor registers it.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            adapter.getFilter().filter(s);
        }

    };

    @Override
    public void onStop() {
        filterText.removeTextChangedListener(filterTextWatcher);
    }
}
