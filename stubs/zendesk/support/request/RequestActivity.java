// Stand-in for the Zendesk Support SDK (zendesk.support.request): instead of the support
// service's ticket screen, a plain screen showing the request subject and its custom fields.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

/**
 * Builder keeps the subject and a copy of the custom fields, and show() passes both as intent
 * extras to this activity, which lists each field as "id: value" under the subject; nothing is
 * submitted, unlike the SDK's screen, which creates a support request.
 */
public class RequestActivity extends Activity {

    public static final String EXTRA_SUBJECT = "zendesk.support.request.SUBJECT";
    public static final String EXTRA_CUSTOM_FIELDS = "zendesk.support.request.CUSTOM_FIELDS";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView subjectView = new TextView(this);
        subjectView.setText(getIntent().getStringExtra(EXTRA_SUBJECT));
        layout.addView(subjectView);

        @SuppressWarnings("unchecked")
        List<CustomField> fields = (List<CustomField>) getIntent().getSerializableExtra(EXTRA_CUSTOM_FIELDS);
        if (fields != null) {
            for (CustomField field : fields) {
                TextView fieldView = new TextView(this);
                fieldView.setText(field.getId() + ": " + field.getValue());
                layout.addView(fieldView);
            }
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    public static class Builder {

        private String subject;
        private ArrayList<CustomField> customFields = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = new ArrayList<>(customFields);
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putExtra(EXTRA_SUBJECT, subject);
            intent.putExtra(EXTRA_CUSTOM_FIELDS, customFields);
            context.startActivity(intent);
        }
    }
}
