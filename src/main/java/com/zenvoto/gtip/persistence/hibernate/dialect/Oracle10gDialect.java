package com.zenvoto.gtip.persistence.hibernate.dialect;

/**
 * 继承 Hibernate Oracle10g 方言，修改 getQuerySequencesString 操作
 */
public class Oracle10gDialect extends org.hibernate.dialect.Oracle10gDialect {

    /**
     * Lists only sequences owned by the connected schema, read from user_sequences.
     */
    public String getQuerySequencesString() {
        return "select sequence_name from user_sequences";
    }
}
