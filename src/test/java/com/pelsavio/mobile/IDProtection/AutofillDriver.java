package com.pelsavio.mobile.IDProtection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.ICancellationSignal;
import android.os.Looper;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.InlinePresentation;
import android.text.InputType;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InlineSuggestionsRequest;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.inline.InlinePresentationSpec;

import androidx.autofill.inline.UiVersions;
import androidx.autofill.inline.v1.InlineSuggestionUi;

import com.pelsavio.mobile.IDProtection.NativeModule.autofill.service.PwMAutofillService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboIntentSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Android framework's side of autofill, which Robolectric lacks: the autofill service the
 * user picks in the system's settings, the fill request the system makes from a form on screen (an
 * AssistStructure built from real views) and sends to PwMAutofillService, and the user's pick among
 * the datasets offered.
 */
public class AutofillDriver {
    public static final int TEXT = InputType.TYPE_CLASS_TEXT;
    public static final int PASSWORD = TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /** The form fields' names (their hint text) by autofill id, for the descriptions. */
    private static final Map<AutofillId, String> names = new HashMap<>();

    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<EditText> form = new ArrayList<>();
    private int requestId;
    public FillResponse response;

    /** The user picks this autofill service in the system's settings (null: none). */
    public static void chooseService(ComponentName service) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AutofillManager.class)).setAutofillServiceComponentName(service);
    }

    /** A text field of a form, named by its hint text. */
    public EditText field(String hint, int inputType) {
        EditText field = new EditText(screen);
        field.setHint(hint);
        field.setInputType(inputType);
        return field;
    }

    /**
     * The system's fill request for a form of these fields (the first one focused) shown by an app
     * of that package, a browser showing the page at url (null for none), as the system sends it to
     * a newly connected service; inline: the keyboard asks for up to 3 inline suggestions.
     * Returns the service's answer, or null when it gives none.
     */
    public FillResponse fill(String packageName, String url, boolean inline, EditText... fields) {
        LinearLayout page = new LinearLayout(screen) {
            @Override
            public void onProvideAutofillStructure(ViewStructure structure, int flags) {
                super.onProvideAutofillStructure(structure, flags);
                structure.setWebDomain(url);
            }
        };
        page.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        form.clear();
        names.clear();
        for (EditText field : fields) {
            page.addView(field);
            form.add(field);
            names.put(field.getAutofillId(), field.getHint().toString());
        }
        screen.setContentView(page);
        fields[0].requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        AssistStructure structure = new AssistStructure(screen, true, 0);
        structure.setActivityComponent(new ComponentName(packageName, packageName + ".LoginActivity"));

        InlineSuggestionsRequest inlineRequest = null;
        if (inline) {
            InlinePresentationSpec spec = new InlinePresentationSpec.Builder(new Size(100, 40), new Size(600, 40))
                    .setStyle(UiVersions.newStylesBuilder().addStyle(InlineSuggestionUi.newStyleBuilder().build()).build()).build();
            inlineRequest = new InlineSuggestionsRequest.Builder(List.of(spec)).setMaxSuggestionCount(3).build();
        }
        FillRequest request = new FillRequest(++requestId, new ArrayList<>(List.of(new FillContext(requestId, structure, fields[0].getAutofillId()))),
                new ArrayList<>(), null, 0, inlineRequest, null);
        response = null;
        ServiceController<PwMAutofillService> service = Robolectric.buildService(PwMAutofillService.class).create();
        service.get().onConnected();
        service.get().onFillRequest(request, new CancellationSignal(), new FillCallback(new IFillCallback.Stub() {
            public void onCancellable(ICancellationSignal cancellation) {
            }

            public void onSuccess(FillResponse answer) {
                response = answer;
            }

            public void onFailure(int id, CharSequence message) {
            }
        }, requestId));
        service.get().onDisconnected();
        service.destroy();
        return response;
    }

    /** A login form: an e-mail field (focused) and a password field. */
    public FillResponse fillLogin(String packageName, String url, boolean inline) {
        return fill(packageName, url, inline, field("Email", TEXT), field("Password", PASSWORD));
    }

    /**
     * The user picks dataset index of the last answer: for one that needs authentication the
     * system sends its intent (the app's picker starts); another fills the form, which is returned.
     */
    public String choose(int index) throws Exception {
        Dataset dataset = response.getDatasets().get(index);
        if (dataset.getAuthentication() != null) {
            dataset.getAuthentication().sendIntent(screen, 0, null, null, null);
            return "sent its authentication intent";
        }
        StringBuilder text = new StringBuilder("filled form");
        for (EditText field : form) {
            int at = dataset.getFieldIds().indexOf(field.getAutofillId());
            if (at >= 0) {
                field.autofill(dataset.getFieldValues().get(at));
            }
            text.append(' ').append(field.getHint()).append('=').append(field.getText());
        }
        return text.toString();
    }

    /** One line a dataset of the answer, or "no answer". */
    public static String describe(FillResponse response) {
        if (response == null) {
            return "no answer";
        }
        StringBuilder text = new StringBuilder();
        for (Dataset dataset : response.getDatasets()) {
            text.append(text.length() == 0 ? "" : "\n").append(describe(dataset));
        }
        return text.toString();
    }

    /**
     * The dataset's dropdown text, its inline suggestion, the values it fills (by field name) and
     * the screen it opens first.
     */
    public static String describe(Dataset dataset) {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder("dataset");
        if (dataset.getFieldPresentation(0) != null) {
            text.append(texts(dataset.getFieldPresentation(0).apply(app, null)));
        }
        InlinePresentation inline = dataset.getFieldInlinePresentation(0);
        if (inline != null) {
            InlineSuggestionUi.Content content = InlineSuggestionUi.fromSlice(inline.getSlice());
            text.append(" inline [").append(content.getTitle()).append(" / ").append(content.getSubtitle()).append(']');
        }
        text.append(':');
        for (int i = 0; i < dataset.getFieldIds().size(); i++) {
            AutofillValue value = dataset.getFieldValues().get(i);
            text.append(' ').append(names.getOrDefault(dataset.getFieldIds().get(i), String.valueOf(dataset.getFieldIds().get(i))))
                    .append('=').append(value.isText() ? value.getTextValue() : value);
        }
        if (dataset.getAuthentication() != null) {
            Intent intent = shadowOf(((RoboIntentSender) dataset.getAuthentication()).getPendingIntent()).getSavedIntent();
            text.append(", opens ").append(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return text.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            return shown.length() == 0 ? "" : " \"" + shown + "\"";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
