/*
 * Builds a greenDAO session with one DAO for download records, cloning the master's config so each
 * session gets its own identity scope.
 */
package core.app.downloader.dao;

import com.obleria.downloader.bean.InsBeanDao;

import com.obleria.downloader.bean.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * greenDAO session holding the DAO of the download records.
 */
public class InsDaoSession extends AbstractDaoSession {

    private final DaoConfig insBeanDaoConfig;

    private final InsBeanDao insBeanDao;

    public InsDaoSession(Database db, IdentityScopeType type,
                         Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an InsBeanDao entry, or this throws a NullPointerException; the clone
        // keeps the scope set next out of the master's shared config.
        insBeanDaoConfig = daoConfigMap.get(InsBeanDao.class).clone();
        insBeanDaoConfig.initIdentityScope(type);

        insBeanDao = new InsBeanDao(insBeanDaoConfig, this);

        registerDao(DownloadRecord.class, insBeanDao);
    }

    public InsBeanDao getInsBeanDao() {
        return insBeanDao;
    }
}
