/*
 * Holds a translation's source text, resulting text and target language code; the fields are
 * public, so callers can write them through the setters or directly.
 */
package entity;

public class TranslationResult {
    public String startText;
    public String lastText;
    public String targetLanguageCode;

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public void setTargetLanguageCode(String targetLanguageCode) {
        this.targetLanguageCode = targetLanguageCode;
    }
}
