package app.trade.model2;

import com.belmenex.android.globalMenkul.DefaultApplication;

import java.util.Iterator;

public class Branch extends LocalizedItem
{
	/**
	 * Searches DefaultApplication.expireTypes linearly and returns the first code match. Without a
	 * match it returns a new disabled branch with code "NotSet" and title set to code, named "-"
	 * if code is null or empty. Never returns null.
	 */
	public static Branch findByCode(String code)
	{
		Branch branch = null;
		Iterator accountIterator = DefaultApplication.expireTypes.iterator();
		while (accountIterator.hasNext())
		{
			branch = (Branch)accountIterator.next();
			// Every list entry must be a Branch with a non-null code, or this throws.
			if (branch.getCode().equals(code))
			{
				break;
			}			
			branch = null;

		}
		if (branch == null)
		{
			String name = code != null && !code.equals("") ? code : "-";
			branch = new Branch();
			branch.setCode("NotSet");
			branch.setTitle(code);
			branch.setNameEn(name);
			branch.setNameTr(name);
			branch.setEnabled(false);
		}
		return branch;
	}
	
	public static Branch findByName(String name)
	{
		Branch branch = null;
		Iterator accountIterator = DefaultApplication.expireTypes.iterator();
		while (accountIterator.hasNext())
		{
			branch = (Branch)accountIterator.next();
			// Every list entry must have a non-null title, or this throws.
			if (branch.getTitle().equals(name))
			{
				break;
			}			
			branch = null;

		}
		if (branch == null)
		{
			String displayName = name != null && !name.equals("") ? name : "-";
			branch = new Branch();
			branch.setCode("NotSet");
			branch.setTitle(name);
			branch.setNameEn(displayName);
			branch.setNameTr(displayName);
			branch.setEnabled(false);
		}
		return branch;
	}
	
	/**
	 * Compares codes only, so all "NotSet" placeholders equal each other. The argument must be a
	 * non-null Branch, or this throws.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return getCode().equals(((Branch)obj).getCode());
	}
}
