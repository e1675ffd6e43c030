package in.ubee.api.private_;

public class StringTemplate {

    /**
     * The verb that HttpClientHelper.sendRequest sends: 0 (get) is GET, 1 (post) is POST.
     */
    private final int method;
    private String text;

    /**
     * Created lazily from the current text on the first addParam or finish.
     */
    private UrlQueryBuilder buffer;

    public StringTemplate(int method, String content) {
        this.method = method;
        this.text = content;
    }

    /**
     * The copy takes the method and text but not the buffer, so parameters already added to the
     * original are not carried over.
     */
    public StringTemplate(StringTemplate template) {
        this.method = template.method;
        this.text = template.text;
    }

    public final static StringTemplate get(String text) {
        return new StringTemplate(0, text);
    }

    public final static StringTemplate post(String text) {
        return new StringTemplate(1, text);
    }

    public int getMethod() {
        return method;
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the text in place. Call it before addParam, since the buffer captures the text when
     * it is first created.
     */
    public StringTemplate format(Object... args) {
        text = String.format(text, args);
        return this;
    }

    public StringTemplate finish() {
        text = getBuffer().toString();
        return this;
    }

    public StringTemplate addParam(String key, Object value) {
        getBuffer().put(key, value);
        return this;
    }

    private UrlQueryBuilder getBuffer() {
        if (buffer == null) {
            buffer = new UrlQueryBuilder(text);
        }
        return buffer;
    }
}
