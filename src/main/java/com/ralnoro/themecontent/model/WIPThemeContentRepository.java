/*
 * Reads and writes WIPThemeContentEntity rows keyed by theme id and path through JPA. Each call
 * opens its own EntityManager and closes it in finally, so no managed entity outlives a call. Only
 * save and deleteByThemeId begin and commit a transaction. When a lookup finds no row, it returns
 * null.
 */
package com.ralnoro.themecontent.model;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WIPThemeContentRepository {

	/**
	 * Spring injects the factory, and every method opens a fresh EntityManager from it.
	 */
	@Autowired
	private EntityManagerFactory emf;

	/**
	 * Upsert in its own transaction: merges when the theme has a row with the path,
	 * persists otherwise.
	 */
	public void save(WIPThemeContentEntity contentItem) {

		EntityManager em = emf.createEntityManager();
		try {
			EntityTransaction transaction = em.getTransaction();
			transaction.begin();

			// Update when the theme already has a row with this path, insert otherwise
			WIPThemeContentEntity foundEntity = em.find(WIPThemeContentEntity.class,
					new WIPThemeContentEntity.Key(contentItem.getPath(), contentItem.getThemeId()));
			if (foundEntity != null) {
				// merge copies contentItem's state onto the managed row found above. The returned
				// managed copy is discarded, and contentItem itself stays detached.
				em.merge(contentItem);
			} else {
				// persist makes contentItem itself managed, and the insert is flushed at commit.
				em.persist(contentItem);
			}

			transaction.commit();
		} finally {
			if (em != null)
				em.close();
		}
	}

	/**
	 * Returns the theme's row with the path, or null when it has none.
	 */
	public WIPThemeContentEntity findByPath(String themeId, String path) {
		EntityManager em = emf.createEntityManager();
		try {
			// getSingleResult throws NoResultException when the theme has no row with this path,
			// and the catch below turns that into null.
			return (WIPThemeContentEntity) em
					.createQuery("FROM " + WIPThemeContentEntity.class.getName() + " t WHERE t.themeId = :themeId AND t.path = :path ")
					.setParameter("themeId", themeId).setParameter("path", path).getSingleResult();
		} catch (NoResultException nre) {
			return null;
		} finally {
			if (em != null)
				em.close();
		}
	}

	public WIPThemeContentEntity findDistinctFirstByThemeId(String themeId) {
		EntityManager em = emf.createEntityManager();
		try {
			Query q = em.createQuery("FROM " + WIPThemeContentEntity.class.getName() + " t WHERE t.themeId = :themeId ")
					.setParameter("themeId", themeId);
			// Capping the query at one row keeps getSingleResult from failing when the theme has
			// several paths. Without an ORDER BY, which row comes back is unspecified.
			q.setMaxResults(1);
			return (WIPThemeContentEntity) q.getSingleResult();
		} catch (NoResultException nre) {
			return null;
		} finally {
			if (em != null)
				em.close();
		}
	}

	public List<String> getAllPathsByThemeId(String themeId) {
		EntityManager em = emf.createEntityManager();
		try {
			// getResultList returns an empty list when the theme has no rows.
			return em
					.createQuery(
							"SELECT path FROM " + WIPThemeContentEntity.class.getName() + " t WHERE t.themeId = :themeId")
					.setParameter("themeId", themeId).getResultList();
		} catch (NoResultException nre) {
			return null;
		} finally {
			if (em != null)
				em.close();
		}
	}

	public void deleteByThemeId(String themeId) {
		EntityManager em = emf.createEntityManager();
		try {
			EntityTransaction transaction = em.getTransaction();
			transaction.begin();
			// The bulk delete runs straight against the database and skips the persistence
			// context. The row count it returns is ignored.
			em.createQuery("DELETE FROM " + WIPThemeContentEntity.class.getName() + " t WHERE t.themeId = :themeId ")
					.setParameter("themeId", themeId).executeUpdate();
			transaction.commit();
		} finally {
			if (em != null)
				em.close();
		}
	}

	/**
	 * Loads the full entity only to test whether it is null.
	 */
	public boolean exists(String themeId, String path) {
		return findByPath(themeId, path) != null;
	}

}
