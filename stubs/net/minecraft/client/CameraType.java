// Stand-in for Minecraft's CameraType: first person or one of the two third-person views.
package net.minecraft.client;

public enum CameraType
{
    FIRST_PERSON(true), THIRD_PERSON_BACK(false), THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson)
    {
        this.firstPerson = firstPerson;
    }

    // isFirstPerson
    public boolean m_90612_()
    {
        return this.firstPerson;
    }
}
