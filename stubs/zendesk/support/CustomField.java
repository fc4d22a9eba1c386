// Stand-in for the Zendesk Support SDK (zendesk.support): one ticket form field, by id and value.
package zendesk.support;

import java.io.Serializable;

public class CustomField implements Serializable {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
