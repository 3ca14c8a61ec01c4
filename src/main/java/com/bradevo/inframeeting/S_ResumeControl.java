/*
 * Keeps an ordered stack of stopped activity classes and returns the class to resume. Adding a
 * class already in the stack cuts the stack back to just below that class and pushes it again. The
 * stack never becomes empty through removal, because S_ActivityMain is put in its place.
 */
package com.bradevo.inframeeting;

import java.util.Vector;

public class S_ResumeControl
{
    public Vector<Class> gStopedClassList = new Vector<Class>();

    /**
     * Replaces this stack's entries with those of xResumeControl; the two vectors stay separate.
     */
    public void assign(S_ResumeControl xResumeControl)
    {
        gStopedClassList.clear();
        gStopedClassList.addAll(xResumeControl.gStopedClassList);
    }

    public void addStopedClass(Class xClass)
    {
        if (gStopedClassList.size() == 0)
        {
            gStopedClassList.add(xClass);
        }
        else
        {
            // For example, with [Main, A, B], adding A truncates to [Main] and then pushes A,
            // giving [Main, A].
            removeStopedClass(xClass);
            if (!gStopedClassList.contains(xClass))
            {
                gStopedClassList.add(xClass);
            }
        }
    }

    public void removeStopedClass(Class xClass)
    {
        if (gStopedClassList.size() == 0)
        {
            return;
        }
        for (int i = 0; i < gStopedClassList.size(); i++)
        {
            if (gStopedClassList.elementAt(i) == xClass)
            {
                // Deletes from the end down to i, so the first match and all entries above it go;
                // the outer loop then ends because i now equals the size.
                for (int j = gStopedClassList.size() - 1; j >= i; j--)
                {
                    gStopedClassList.remove(j);
                }
            }
        }

        if (gStopedClassList.size() == 0)
        {
            // For example, [A] with A removed becomes [] and then [Main], so a later add gives
            // [Main, A].
            gStopedClassList.add(S_ActivityMain.class);
        }
    }

    /**
     * Pops and returns the top class; an empty stack yields S_ActivityMain and stays empty.
     */
    public Class getLastActivityClass()
    {
        Class oResult = S_ActivityMain.class;
        if (gStopedClassList.size() > 0)
        {
            oResult = gStopedClassList.lastElement();
            gStopedClassList.remove(gStopedClassList.size() - 1);
        }
        return oResult;
    }
}
