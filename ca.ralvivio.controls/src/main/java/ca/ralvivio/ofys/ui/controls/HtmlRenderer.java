package ca.ralvivio.ofys.ui.controls;

public class HtmlRenderer {
	
	private static String getHead(){
		// Placing all the information in table to adjust the size
		
		StringBuffer htmlHead = new StringBuffer("<html><head></head>" +
												 "<body>" );
		
		// The first row holds 20 empty cells of 5% each (20 x 5% = 100%), giving later rows a
		// fixed grid. The table is left open here and is closed by getHtml.
		htmlHead.append("<table width='100%' cellpadding='0' border='0'><tr>");
		// <td> is used for alignment
		for(int i=0; i<20; i++){
			htmlHead.append( "<td width='5%'>" + "&nbsp;" + "</td>");	
		}
		htmlHead.append( "</tr>");
		return htmlHead.toString();
	}
	
	/**
	 * 
	 * @param colunmOne - Colunm to be displayed
	 */
	public static String getHtml(String colunmOne){
		// Placing all the information in table to adjust the size
		
		StringBuffer html = new StringBuffer(getHead());
		// The column is inserted as raw markup after the grid row, so it must supply its own rows
		// and cells.
		html.append(colunmOne);
		html.append( "</table></body></html>" );
		return html.toString();
	}
	
	/**
	 *  Creates a HTML document for displayed in two colunmn
	 *  The contents are aligned at symmetric distance
	 * @param colunmOne	- Colunm one to be displayed on the left side
	 * @param colunmTwo - Colunm two to be displayed on the right side
	 * @param title		- Table title
	 * @return String containing HTML Document
	 */
	public static String getHtml(String colunmOne, String colunmTwo, String title){
		// Placing all the information in table to adjust the size
		
		StringBuffer html = new StringBuffer("<html><head></head>" +
				 							"<body>");
		html.append("<tr><td colspan=10 valign='top'><table border='0' width=100%>");
		
		// Add Title only if the title is not empty
		if(!"".equals(title)){
			// Add Title
			html.append("<tr width=100%>");
			html.append("<td valign='top' width=100% colspan='2' align='center'>");
			// Only exactly "" skips the title row; a null title still adds the row.
			html.append(getTableForTwoColumn(title));
			html.append("</td>");
			html.append("</tr>");
		}
		// Add content
		html.append("<tr>");
		html.append("<td valign='top' width=50%>");
		html.append(getTableForTwoColumn(colunmOne));
		html.append("</td><td valign='top' width=50%>");
		html.append( getTableForTwoColumn(colunmTwo) + "</td>");
		html.append( "</tr>");
		html.append( "</table></body></html>" );
		
		return html.toString();
	}
	
	/**
	 * Puts 20 empty cells of 2.5% in front of the value in the same row, so the value should be
	 * one or more td cells. It is appended without escaping.
	 */
	private static String getTableForTwoColumn(String value){
		// Placing all the contents in table to make it easy to align
		StringBuffer html = new StringBuffer("<table border ='0' valign='top'><tr>");
		for(int i=0; i<20; i++){
			html.append("<td width='2.5%'>" + "&nbsp;" + "</td>");	
		}
		html.append(value + "</tr></table>");
		
		return html.toString();
		
	}
}
