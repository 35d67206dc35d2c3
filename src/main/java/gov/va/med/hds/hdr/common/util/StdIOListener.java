/*
 * Echoes a child process's output by stream type: the first non-empty stderr text also destroys
 * the process, drops it, and throws FrameworkControlException; later stderr text is only echoed.
 */
package gov.va.med.hds.hdr.common.util;

public class StdIOListener
{
	public static final int TYPE_STDOUT = 0;
	public static final int TYPE_STDERR = 1;

	Process parent;

	public StdIOListener(Process parent)
	{
		this.parent = parent;
	}

	public void stdIOEvent(int stdIOType, String str) throws FrameworkControlException
	{
		if (0 != str.length())
		{
			switch (stdIOType)
			{
			case TYPE_STDERR:
				System.err.print(str);
				if (null != parent)
				{
					parent.destroy();
					parent = null;
					throw new FrameworkControlException("Component unable to start.");
				}
				break;
			case TYPE_STDOUT:
				System.out.print(str);
				break;
			}
		}
	}
}
