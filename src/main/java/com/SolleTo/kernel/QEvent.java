package com.SolleTo.kernel;

/**
 * Base event carrying only a type. setEvent lets one instance be reused for another type.
 */
public class QEvent {

	QEventType m_type;

	/***********************************************************************
	 * function: QEvent
	 *		Constructor to create an object using QEventType
	 *
	 * param:   type - the enum-type of QEventEype
	 *
	 *****************************************************/
	public QEvent( QEventType type )
	{
		m_type = type;
	}

	/***********************************************************************
	 * function: type
	 *		Returns the event type.
	 *
	 *****************************************************/
	public QEventType type()
	{
		return m_type;
	}

    /***********************************************************************
     * function: setEvent
     *		Set the event type.
     *
     *****************************************************/
    public void setEvent(QEventType type)
    {
        m_type = type;
    }

}
