/*
 * Also keeps, for each box, an array of ids that starts empty rather than null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

/**
 * 
 * Comptes des messages reçus dans chaques boîtes
 *
 */
public final class XPersonCourrielDestCounts implements Serializable
{
    private static final long serialVersionUID = 1L;
    public int in_box;
    public int out_box;
    public int archived;

    public int in_box_id[] = new int[0];
    public int out_box_id[] = new int[0];
    public int archived_id[] = new int[0];
}
