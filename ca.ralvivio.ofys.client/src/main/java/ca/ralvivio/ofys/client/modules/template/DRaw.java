/*
 * Holds literal text lying between template fields and returns it unchanged from both formats.
 */
package ca.ralvivio.ofys.client.modules.template;

public class DRaw extends DField {
  public String raw;

  public DRaw(String raw) {
    super();
    this.raw = raw;
  }

  public DRaw() {
    super();
  }

  @Override
  public String format() {
    return raw;
  }

  @Override
  public String formatMedo() {
    return raw;
  }

}
