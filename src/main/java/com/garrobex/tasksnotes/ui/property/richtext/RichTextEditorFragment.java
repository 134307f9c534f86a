/*
 * Hosts a RichTextEditor that is built once from the fragment's layout attributes and kept across
 * activity recreation through retained instance. onCreateView returns that same editor each time,
 * so onDetach first removes it from its old parent, since a view can have only one parent.
 * onAttach points the editor's scroll control at the new activity, and onDestroyView drops it.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RichTextEditorFragment extends Fragment {
    private RichTextEditor editor;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // The editor exists only when the fragment is declared in a layout; otherwise editor stays
        // null and onCreateView returns null.
        this.editor = new RichTextEditor(activity, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        if (editor != null) {
            ((ViewGroup)editor.getParent()).removeView(editor);
        }

        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (editor != null) {
            editor.setActivity(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (editor != null) {
            editor.detachActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return editor;
    }
}
