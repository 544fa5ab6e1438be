/*
 * Base for items that carry a code, a title, an enabled flag, optional aliases and separate
 * Turkish and English names.
 */
package app.trade.model2;

public class LocalizedItem
{
	protected String nameTr;
	protected String nameEn;
	protected String code;
	private String[] aliases;
	
	protected String title;
	protected boolean enabled;
	
	/**
	 * Only 1 selects nameEn; 0 and every other value return nameTr, unlike InstrumentType, where
	 * any non-zero language means English.
	 */
	public String getName(int language)
	{
		return language == 1 ? nameEn : nameTr;
	}
	
	public String[] getAliases()
	{
		return aliases;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNameTr(String nameTr) {
		this.nameTr = nameTr;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
