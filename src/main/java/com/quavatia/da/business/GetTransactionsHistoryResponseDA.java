/*
 * Parses a transaction-history reply into a list of Transaction objects plus the account balance,
 * then narrows the list to one promotion. startElement opens a new Transaction at each Transaction
 * element and pushes the name onto mInheritanceArray. endElement fills that Transaction's fields
 * from non-empty text, appends it to TransactionsList when the Transaction element itself closes,
 * then pops the name. finishProcessing drops entries whose PromotionId differs from the
 * constructor's id, unless that id is -1.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.ResponseDA;
import com.quavatia.dataelements.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetTransactionsHistoryResponseDA extends ResponseDA {
	
	public List<Transaction> TransactionsList;
	public String CurrentAccountBalance;
	
	/**
	 * The transaction being filled; it is replaced at each Transaction start and is the object
	 * appended at that element's end.
	 */
	private Transaction m_transaction;
	/**
	 * -1 turns off the filtering in finishProcessing.
	 */
	private long m_promotionId;

	public GetTransactionsHistoryResponseDA(long promotionId)
	{
		super();
		TransactionsList = new ArrayList<Transaction>();
		CurrentAccountBalance = "";
		m_transaction = null;
		m_promotionId = -1; 
		m_promotionId = promotionId; 
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {
			mXMLProperty.setLength(0);
			mCurrentLocalName = localName;
			mIsCDATA = false;

			if (localName.equalsIgnoreCase("Transaction")) {
				m_transaction = new Transaction();
			}

			mInheritanceArray.add(localName);

		} catch (Exception e) {
			throw new SAXException(e);
		}

		super.startElement(uri, localName, qName, attributes);
	}
	

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			if (!mIsCDATA) {
				mXMLProperty = new StringBuilder(
						replaceSpecialCharactersInString(mXMLProperty
								.toString()));
			}

			// The balance is read only from an element with this name (ignoring case) below
			// TransactionHistory; it stays "" when that element is absent.
			if (mInheritanceArray.contains("TransactionHistory")
					&& localName.equalsIgnoreCase("CurrentAccoutnBalance")) {
				CurrentAccountBalance = mXMLProperty.toString();
			}
			if (mInheritanceArray.contains("Transaction")
					&& m_transaction != null) {
				if (mXMLProperty != null && !mXMLProperty.toString().isEmpty()) 
				{
					if (localName.equalsIgnoreCase("TransactionId")) 
					{
						try
						{
							m_transaction.TransactionId = Long
									.parseLong(mXMLProperty.toString());
						}
						catch(Exception ex)
						{
							// Unparsable text such as "abc" gives -1.
							m_transaction.TransactionId = -1;
						}
					} 
					else if (localName.equalsIgnoreCase("Date")) 
					{
						m_transaction.Date = Utility
								.getLocalTimeStringFromUtcString(mXMLProperty
										.toString());
					}
					else if (localName.equalsIgnoreCase("Type"))
					{
						m_transaction.Type = mXMLProperty.toString();
					}
					else if (localName.equalsIgnoreCase("Description"))
					{
						m_transaction.Description = mXMLProperty.toString();
					} 
					else if (localName.equalsIgnoreCase("Amount")) 
					{
						m_transaction.Amount = mXMLProperty.toString();
					} 
					else if (localName.equalsIgnoreCase("Description")) 
					{
						m_transaction.Description = mXMLProperty.toString();
					} 
					else if (localName.equalsIgnoreCase("Balance"))
					{
						m_transaction.Balance = mXMLProperty.toString();
					}
					else if (localName.equalsIgnoreCase("PromotionId")) 
					{
						try
						{
							m_transaction.PromotionId = Long.parseLong(mXMLProperty.toString());
						}
						catch(Exception ex)
						{
							// An id of -1 never equals a real filter id, so these entries are
							// removed whenever a filter is active.
							m_transaction.PromotionId = -1;
						}
					}
				}
			}

			// At the Transaction end, its own name is still on top of the stack, so this runs once
			// per Transaction, after all its children have been stored.
			if (mInheritanceArray.getLast().equalsIgnoreCase("Transaction")
					&& m_transaction != null
					&& localName.equalsIgnoreCase("Transaction")) {
				if (TransactionsList == null) {
					TransactionsList = new ArrayList<Transaction>();
				}
				TransactionsList.add(m_transaction);
			}
		} catch (Exception ex) {
			throw new SAXException(ex);
		}
		mInheritanceArray.removeLast();
		super.endElement(uri, localName, qName);
	}
	
	// Keeps only the transactions of the requested promotion
	@Override 
	public void finishProcessing()
	{
		// With an id of 7 and parsed PromotionIds 7, 3, 7, two entries remain; clear and addAll
		// keep the same list object, so any reference already held to TransactionsList sees the
		// filtered contents.
		if (m_promotionId != -1
				&& TransactionsList != null
				&& TransactionsList.size() > 0)
		{
			List<Transaction> filterdList = new ArrayList<Transaction>();
			for (Transaction tr: TransactionsList)
			{
				if (m_promotionId == tr.PromotionId)
				{
					filterdList.add(tr);
				}
			}
			
			TransactionsList.clear();
			TransactionsList.addAll(filterdList);
		}
	}
}
