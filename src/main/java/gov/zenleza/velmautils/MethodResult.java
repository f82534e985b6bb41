/*
 * Carries a success flag, a message and a severity level, where level OK means success and every
 * other level means failure. Setting a boolean maps true to OK and false to ERROR, and setting a
 * level derives the boolean from it. AND merges another result into this one: it succeeds only if
 * both succeeded, keeps the more severe level and joins the messages with line separators.
 */
package gov.zenleza.velmautils;

public class MethodResult {
    /**
     * The declaration order is the severity order that AND compares.
     */
    public enum FailLevel {OK, INFORMATION, WARNING, ERROR};
    
    private boolean status;
    private String text;
    private FailLevel level;
    
    public MethodResult(FailLevel level, String text) {
        setStatus(level, text);
    }
    
    public MethodResult(boolean status, String trueText, String falseText) {
        this(status, status? trueText: falseText);
    }
    
    public MethodResult(boolean status, String text) {
        setStatus(status);
        setText(text);
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
        this.level = this.status? FailLevel.OK: FailLevel.ERROR;
    }
    
    /**
     * This clears any existing text to an empty string.
     */
    public void setStatus(FailLevel level) {
        setStatus(level, "");
    }
    
    public void setStatus(FailLevel level, String failureText) {
        this.status = level == FailLevel.OK;
        this.level = level;
        this.text = failureText;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FailLevel getLevel() {
        return level;
    }        
    
    /**
     * A failed result keeps the higher level, so this OK merged with a failed WARNING becomes
     * WARNING, and this ERROR merged with OK stays ERROR. Text is appended only when the other
     * result has some.
     */
    public void AND(MethodResult other) {
        this.status = this.status && other.getStatus();
        if (this.status) {
            this.level = FailLevel.OK;
        } else if (this.level.compareTo(other.getLevel()) < 0) {
            this.level = other.getLevel();
        }
        if (! Utils.isNullOrEmpty(other.getText())) {
            this.text = Utils.isNullOrEmpty(this.text)? other.getText(): this.text + System.getProperty("line.separator") + other.getText();  
        }
    }
}
