package app.browser2;

/**
 * Hidden-string helper of the browser screens; see {@link StringDecoder}.
 */
public class TextDecoder extends StringDecoder {
}
