/*
 * Offers a single static factory that builds an InlinePresentation from a slice, its size spec and
 * a pinned flag, adding nothing to the platform constructor.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.autofill.helper;

import android.app.slice.Slice;
import android.service.autofill.InlinePresentation;
import android.widget.inline.InlinePresentationSpec;

/**
 * Requires Android 11 (R) APIs.
 */
public abstract class InlinePresentations {
    static public InlinePresentation create(Slice slice,
                                            InlinePresentationSpec spec,
                                            boolean pinned) {
        return new InlinePresentation(slice, spec, pinned);
    }
}
