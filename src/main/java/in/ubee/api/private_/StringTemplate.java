package in.ubee.api.private_;

public class StringTemplate {

    private final int type;
    private String text;

    /**
     * Created lazily from the current text on the first addParam or finish.
     */
    private TemplateEngine buffer;

    public StringTemplate(int type, String content) {
        this.type = type;
        this.text = content;
    }

    /**
     * The copy takes the type and text but not the buffer, so parameters already added to the
     * original are not carried over.
     */
    public StringTemplate(StringTemplate template) {
        this.type = template.type;
        this.text = template.text;
    }

    public final static StringTemplate plain(String text) {
        return new StringTemplate(0, text);
    }

    public final static StringTemplate template(String text) {
        return new StringTemplate(1, text);
    }

    public int getType() {
        return type;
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

    private TemplateEngine getBuffer() {
        if (buffer == null) {
            buffer = new TemplateEngine(text);
        }
        return buffer;
    }
}
