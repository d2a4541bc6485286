package ca.ralvivio.ofys.client.modules.site;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

import java.util.stream.Stream;

/**
 * Gives access to one site by id, the current site, or all sites.
 */
public interface ISitePluginController {
  public void dispose();

  /**
   * Retourner le site correspondant.
   *
   * @param containerId : l'id du site que l'on souhaite obtenir.
   */
  public XSite getSite(Integer containerId);

  /**
   * Retourner le site courant.
   */
  public XSite getContextSite();

  public Stream<XSite> getSites();
}
